/*
 * Wraps a view that the caller has already built in a themed dialog; the content is fixed once, in
 * the constructor.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Dialog showing a caller-built picker view in the given theme; the caller wires its buttons. */
public class LocationFrequenyDialog extends Dialog {

    public LocationFrequenyDialog(Context context, int theme, View content) {
        super(context, theme);
        setContentView(content);
    }
}

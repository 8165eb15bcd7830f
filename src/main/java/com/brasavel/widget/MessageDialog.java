/*
 * Puts a caller-built view into a dialog of the given theme; the content is set once, at
 * construction.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Dialog showing a caller-built view in the given theme; the caller wires its buttons. */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme, View content) {
        super(context, theme);
        setContentView(content);
    }
}

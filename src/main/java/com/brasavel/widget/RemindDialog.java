/*
 * Shows one line of text in a dialog laid out through DialogViews. A single instance can be reused
 * for different messages.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Plain notice showing one message; closed by a tap outside, back, or the caller. */
public class RemindDialog extends Dialog {

    private final TextView mMessage;

    public RemindDialog(Context context) {
        super(context);
        LinearLayout box = DialogViews.box(context);
        mMessage = DialogViews.text(context, null, 15, 0xFF333333);
        box.addView(mMessage);
        DialogViews.setup(this, box);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The text is set before show(), so the dialog opens with the new message.
     */
    public void show(String message) {
        mMessage.setText(message);
        show();
    }
}

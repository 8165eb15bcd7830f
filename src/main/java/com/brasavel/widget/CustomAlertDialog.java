package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title, optional message and two buttons. The left button just closes the dialog; the right one
 * calls onRightBtnClick and then closes it.
 */
public abstract class CustomAlertDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMsg;
    private final Button mLeft;
    private final Button mRight;

    public CustomAlertDialog(Context context) {
        super(context);
        LinearLayout box = DialogViews.box(context);
        mTitle = DialogViews.text(context, null, 17, 0xFF333333);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(mTitle);
        mMsg = DialogViews.text(context, null, 15, 0xFF666666);
        mMsg.setVisibility(View.GONE);
        box.addView(mMsg);
        mLeft = DialogViews.button(context, context.getText(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRight = DialogViews.button(context, context.getText(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightBtnClick();
                dismiss();
            }
        });
        box.addView(DialogViews.row(context, mLeft, mRight));
        DialogViews.setup(this, box);
    }

    public abstract void onRightBtnClick();

    public CustomAlertDialog setCusTitle(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        mMsg.setText(resId);
        mMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setLeftBtnText(int resId) {
        mLeft.setText(resId);
        return this;
    }

    public CustomAlertDialog setRightBtnText(int resId) {
        mRight.setText(resId);
        return this;
    }
}

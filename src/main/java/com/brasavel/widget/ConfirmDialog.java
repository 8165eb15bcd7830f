package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Choice sheet at the bottom of the screen: a title row, a confirm row and a cancel row. The
 * title row reacts to clicks only after setTitleClickable(true).
 */
public abstract class ConfirmDialog extends Dialog {

    private final TextView mTitle;

    public ConfirmDialog(Context context, int titleRes, int confirmRes) {
        super(context);
        LinearLayout box = DialogViews.box(context);
        mTitle = DialogViews.text(context, context.getText(titleRes), 15, 0xFF666666);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
        mTitle.setClickable(false);
        box.addView(mTitle);
        box.addView(DialogViews.button(context, context.getText(confirmRes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        }));
        box.addView(DialogViews.button(context, context.getText(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        DialogViews.setup(this, box);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /** Called by the confirm row; the dialog stays open unless the override closes it. */
    public abstract void onConfirm();

    /** Called by the title row when it is clickable; closes the dialog. */
    protected void onTitleClick() {
        dismiss();
    }

    public void setTitleClickable(boolean clickable) {
        mTitle.setClickable(clickable);
        mTitle.setTextColor(clickable ? 0xFF1E88E5 : 0xFF666666);
    }
}

/*
 * Builds one TextView per OptionMenu, in list order, and routes each click to a single listener
 * with the entry's index in that list. Sizes are given in dp and turned into pixels with the
 * display density. Orientation stays the LinearLayout default (horizontal) unless changed through
 * setOrientation, as PopupMenuView allows.
 */
package com.brasavel.widget.popupmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Row or column of menu entries (icon and title); reports clicks with the entry's position. */
public class OptionMenuView extends LinearLayout {

    public interface OnOptionMenuClickListener {
        /** Returns true when the click is handled and the menu may close. */
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private OnOptionMenuClickListener mListener;

    public OptionMenuView(Context context, List<OptionMenu> menus) {
        super(context);
        // Density converts dp to pixels: at density 2 the padding becomes 32 px left and right and
        // 24 px top and bottom.
        float d = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < menus.size(); i++) {
            // Copied into finals so each click listener keeps its own entry's index and
            // OptionMenu.
            final int position = i;
            final OptionMenu menu = menus.get(i);
            TextView item = new TextView(context);
            item.setText(menu.getTitle());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding((int) (16 * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
            item.setCompoundDrawablePadding((int) (8 * d));
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(menu.getIcon(), null, null, null);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The returned flag is ignored here; PopupMenuView's wrapper uses it to
                        // decide whether to dismiss.
                        mListener.onOptionMenuClick(position, menu);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        mListener = listener;
    }
}

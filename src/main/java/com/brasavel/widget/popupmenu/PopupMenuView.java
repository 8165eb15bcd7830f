/*
 * Inflates a menu resource into a caller-supplied Menu, turns its visible items into OptionMenu
 * entries and shows them in an OptionMenuView inside a wrap-content PopupWindow with a white
 * rounded background and an 8 dp elevation. A click reaches the caller through a wrapping
 * listener, which dismisses the popup only when the caller reports the click handled.
 */
package com.brasavel.widget.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/** Popup showing the visible items of a menu resource below an anchor view. */
public class PopupMenuView extends PopupWindow {

    private final OptionMenuView mMenuView;

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        super(context);
        // Items are added to the Menu passed in, so items it already holds stay in it and are
        // listed in the popup as well.
        new MenuInflater(context).inflate(menuRes, menu);
        List<OptionMenu> items = new ArrayList<OptionMenu>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the positions reported on click count only visible
            // entries.
            if (menu.getItem(i).isVisible()) {
                items.add(new OptionMenu(menu.getItem(i)));
            }
        }
        mMenuView = new OptionMenuView(context, items);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        mMenuView.setBackground(bg);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setElevation(8 * context.getResources().getDisplayMetrics().density);
    }

    /** LinearLayout orientation of the entries (1 = vertical). */
    public void setOrientation(int orientation) {
        mMenuView.setOrientation(orientation);
    }

    /** The popup closes after a click the listener reports as handled. */
    public void setOnMenuClickListener(final OptionMenuView.OnOptionMenuClickListener listener) {
        mMenuView.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // With no listener every click counts as unhandled and the popup stays open.
                boolean handled = listener != null && listener.onOptionMenuClick(position, menu);
                if (handled) {
                    dismiss();
                }
                return handled;
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}

/*
 * Collects the SwipeMenuItems a SwipeMenuCreator adds for one row, tagged with that row's adapter
 * view type; SwipeMenuListView reads the live list both to build the buttons and to sum their
 * widths into the swipe distance.
 */
package com.brasavel.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu items revealed on the right of one list row, built per row view type. */
public class SwipeMenu {

    private final int mViewType;
    private final List<SwipeMenuItem> mRightItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    /** The adapter view type of the row this menu belongs to. */
    public int getViewType() {
        return mViewType;
    }

    public void addRightMenuItem(SwipeMenuItem item) {
        mRightItems.add(item);
    }

    List<SwipeMenuItem> getRightItems() {
        return mRightItems;
    }
}

/*
 * Callback that SwipeMenuListView invokes with an empty SwipeMenu so the row's items can be added.
 */
package com.brasavel.widget.swipemenulistview;

/** Fills the swipe menu of a row; called once per row view. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

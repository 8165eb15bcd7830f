/*
 * ListView that reports whether it may be pulled down: canPullDown is true only when the list
 * cannot scroll further up, which PullToRefreshLayout checks before a pull.
 */
package com.brasavel.widget.listview2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView for a PullToRefreshLayout; it can be pulled down when scrolled to its top. */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }
}

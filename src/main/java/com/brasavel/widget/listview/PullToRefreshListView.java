/*
 * Supplies a ListView as the content. The end is reported when scrolling stops on the last item,
 * and pull-down is allowed only at the top.
 */
package com.brasavel.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** Pull-to-refresh container around a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Checked only when scrolling settles, so a fling past the end reports once. The
                // count check keeps an empty list from counting as having reached its end.
                if (state == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    onReachedEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // canScrollVertically(-1) is false when the list cannot move further up, that is, when it
        // is at its top.
        return !getRefreshableView().canScrollVertically(-1);
    }
}

/*
 * Lays out a pull-down header above one content view and hands all touch handling to a
 * RefreshHeader built in the constructor. The header calls back through its Callback to ask
 * whether the content sits at its top and to report a refresh, which this layout passes on to the
 * registered OnRefreshListener. onFinishInflate inserts the header at index 0, which makes the
 * inflated content child 1 for the pull check.
 */
package com.brasavel.widget.listview2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brasavel.widget.listview.RefreshHeader;

/**
 * Vertical container for one content view (normally a PullableListView) declared inside it in
 * the layout. Pulling the content down from its top shows a header and calls onRefresh;
 * refreshFinish hides the header again.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private final RefreshHeader mHeader;
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new RefreshHeader(context, new RefreshHeader.Callback() {
            @Override
            public boolean canPullDown() {
                // Child 1 is the content only once the header sits at index 0; with no content
                // nothing may be pulled.
                View content = getChildCount() > 1 ? getChildAt(1) : null;
                if (content instanceof PullableListView) {
                    return ((PullableListView) content).canPullDown();
                }
                // Any other view counts as at its top when it cannot scroll further up (direction
                // -1).
                return content != null && !content.canScrollVertically(-1);
            }

            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends the refresh; result is 0 on success (the header just closes either way). */
    public void refreshFinish(int result) {
        // finish runs only while the header reports a refresh in progress, so a late or repeated
        // call does nothing.
        if (mHeader.isRefreshing()) {
            mHeader.finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The header gets first claim on every gesture; the LinearLayout's own handling runs only
        // when it declines.
        return mHeader.handleIntercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHeader.handleTouch(ev) || super.onTouchEvent(ev);
    }
}

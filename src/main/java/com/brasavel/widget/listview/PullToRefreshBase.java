/*
 * Holds a RefreshHeader above a content view built by the subclass and links the two. The header
 * asks isReadyForPullDown before a pull starts and reports a release as onPullDownToRefresh, which
 * lasts until onPullDownRefreshComplete. Subclasses trigger pull-up loading through onReachedEnd,
 * and it stays locked until onPullUpRefreshComplete. Touch events reach the header first, and it
 * may take a vertical pull away from the content.
 */
package com.brasavel.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container with a pull-down refresh header above a refreshable view. Pull-up loading
 * is reported when the content reaches its end, if enabled and more data is announced.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final RefreshHeader mHeader;
    private final T mRefreshableView;
    private OnRefreshListener<T> mListener;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mHasMoreData = true;
    /**
     * Set from a pull-up report until onPullUpRefreshComplete, so reaching the end repeatedly
     * reports only once.
     */
    private boolean mLoading;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new RefreshHeader(context, new RefreshHeader.Callback() {
            @Override
            public boolean canPullDown() {
                return isReadyForPullDown();
            }

            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        });
        addView(mHeader);
        // Called from the constructor, before the subclass's own fields are set, so
        // implementations must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the content take all the space under the header.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is at its top. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeader.setLastUpdatedLabel(label);
    }

    /** Starts a pull-down refresh after delayMillis, as if the user had pulled. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // startRefreshing does nothing if a refresh is already running.
                mHeader.startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (mHeader.isRefreshing()) {
            mHeader.finish();
        }
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
    }

    /** Subclasses call this when the content has been scrolled to its last item. */
    protected void onReachedEnd() {
        // Either enable flag allows loading. It is held back while a pull-down refresh runs, after
        // setHasMoreData(false), and when no listener is set.
        if ((mPullLoadEnabled || mScrollLoadEnabled) && mHasMoreData && !mLoading
                && !mHeader.isRefreshing() && mListener != null) {
            mLoading = true;
            mListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The header sees each event first and, once it recognises a pull, takes the gesture away
        // from the child views.
        return mHeader.handleIntercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHeader.handleTouch(ev) || super.onTouchEvent(ev);
    }
}

/*
 * Works as a state machine driven by the container's touch events. A down records the start point,
 * and a clearly vertical downward move while the content is at its top starts a drag. Moves then
 * set the header height, and a release either starts refreshing or shrinks the header back. Height
 * changes go through the header's layout params, which start at 0 so it is hidden. A refresh
 * begins from a release or from startRefreshing and lasts until the container calls finish.
 */
package com.brasavel.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavel.capsule.R;

/**
 * Pull-down header shared by the pull-to-refresh containers. The container places it above its
 * content and forwards its touch events; the header grows while the user pulls down from the top
 * and starts a refresh when released far enough.
 */
public class RefreshHeader extends LinearLayout {

    /** What the header needs from its container. */
    public interface Callback {
        /** True when the content is scrolled to its top. */
        boolean canPullDown();

        void onRefresh();
    }

    private final Callback mCallback;
    private final ProgressBar mProgress;
    private final TextView mHint;
    private final TextView mLastUpdated;
    /**
     * 60 dp in pixels, which is 120 px at density 2.
     */
    private final int mTriggerHeight;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True while a pull gesture is being tracked.
     */
    private boolean mDragging;
    private boolean mRefreshing;
    private ValueAnimator mAnimator;

    public RefreshHeader(Context context, Callback callback) {
        super(context);
        mCallback = callback;
        float d = context.getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (60 * d);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding((int) (8 * d), 0, 0, 0);
        mHint = new TextView(context);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHint.setText(R.string.pull_to_refresh_pull_label);
        texts.addView(mHint);
        mLastUpdated = new TextView(context);
        mLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLastUpdated.setVisibility(GONE);
        texts.addView(mLastUpdated);
        addView(texts);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdated.setText(label);
        mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Negative heights, from moving above the down point, are clamped to 0.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    private void animateHeight(int to) {
        // The running animation is cancelled so that two animations never set the height at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current height, so a short release animates from wherever the finger
        // left the header.
        mAnimator = ValueAnimator.ofInt(getLayoutParams().height, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setHeight((Integer) a.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Shows the refreshing state and calls the container's onRefresh. */
    public void startRefreshing() {
        // Prevents a second onRefresh when a user pull and doPullRefreshing overlap.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mProgress.setVisibility(VISIBLE);
        mHint.setText(R.string.pull_to_refresh_refreshing_label);
        animateHeight(mTriggerHeight);
        mCallback.onRefresh();
    }

    /** Ends the refreshing state and hides the header. */
    public void finish() {
        mRefreshing = false;
        mDragging = false;
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.pull_to_refresh_pull_label);
        animateHeight(0);
    }

    /** To be called from the container's onInterceptTouchEvent. */
    public boolean handleIntercept(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A drag needs four things: no refresh running, a downward move past the touch
                // slop, more vertical than horizontal movement, and content at its top. For
                // example, dy 20 px with dx 30 px stays a gesture for the children.
                if (!mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
                        && mCallback.canPullDown()) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true makes the container take the rest of the gesture from its children.
        return mDragging;
    }

    /** To be called from the container's onTouchEvent; returns whether it was used. */
    public boolean handleTouch(MotionEvent ev) {
        if (!mDragging) {
            // Reached when no child took the touch: watch for the pull here too.
            handleIntercept(ev);
            if (!mDragging) {
                // Claiming ACTION_DOWN keeps the rest of the gesture's events coming to this
                // container.
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header grows at half the finger travel: 240 px of pull gives 120 px, which
                // reaches the trigger at density 2.
                int h = (int) ((ev.getY() - mDownY) / 2);
                setHeight(h);
                mHint.setText(h >= mTriggerHeight ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A refresh starts only if the header is released at or past the trigger height;
                // otherwise it slides back to 0.
                if (getLayoutParams().height >= mTriggerHeight) {
                    startRefreshing();
                } else {
                    animateHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}

/*
 * Follows one touch sequence at a time, from events the activity forwards to onTouchEvent. A
 * rightward drag that starts at the left edge calls onBackPressed.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * The swipe-back gesture of the app's screens: a drag that starts at the left edge and crosses a
 * third of the screen goes back, as the back key does.
 */
public class SwipeBackLayout {
    private final Activity mActivity;
    private boolean mEnable = true;
    /**
     * -1 means the current touch did not start at the edge.
     */
    private float mDownX = -1;

    public SwipeBackLayout(Activity activity) {
        mActivity = activity;
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void onTouchEvent(MotionEvent ev) {
        int width = mActivity.getWindow().getDecorView().getWidth();
        if (!mEnable || width == 0) {
            return;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The edge strip is a twentieth of the width. On a 1080 px window a touch must start
            // below x 54, and it must then travel more than 360 px to the right.
            mDownX = ev.getX() < width / 20f ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mDownX >= 0 && ev.getX() - mDownX > width / 3f) {
                mActivity.onBackPressed();
            }
            mDownX = -1;
        }
    }
}

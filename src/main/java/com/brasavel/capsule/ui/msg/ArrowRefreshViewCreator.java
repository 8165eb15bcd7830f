/*
 * Builds and drives the header shown while a list is pulled down to refresh, mirroring the load
 * footer through the library's RefreshViewCreator callbacks. getRefreshView inflates the layout
 * and creates the flip animation, so it must be called before any other callback touches the
 * views. onPull resets or flips the arrow according to the status. onRefreshing swaps it for a
 * spinner and posts the listener's onRefresh, and onStopRefresh hides both and reports success or
 * failure.
 */
package com.brasavel.capsule.ui.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.recyclerloadandrefresh.library.RefreshViewCreator;
import com.brasavel.capsule.R;

public class ArrowRefreshViewCreator implements RefreshViewCreator {

    private ImageView mImageView;
    private ProgressBar mProgBar;
    private TextView mTipView;
    private RotateAnimation mFlipAnimation;
    private View mRefreshView;
    private OnRefreshListener mRefreshListener;
    /**
     * Guards against restarting the flip on every onPull at status 3; each reset path and the
     * refreshing and stop callbacks clear it.
     */
    private boolean isRotat = false;

    public void setRefreshListener(OnRefreshListener refreshlistener) {
        mRefreshListener = refreshlistener;
    }

    @Override
    public View getRefreshView(Context context, ViewGroup parent) {
        mRefreshView = LayoutInflater.from(context).inflate(R.layout.arrow_refresh, parent, false);
        mTipView = (TextView) mRefreshView.findViewById(R.id.refreshview_tip);
        mImageView = (ImageView) mRefreshView.findViewById(R.id.refresh_image);
        mProgBar = (ProgressBar) mRefreshView.findViewById(R.id.refresh_progressbar);
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        // Fixed 150 ms half-turn about the image centre; fillAfter holds the arrow at -180 degrees
        // until clearAnimation is called.
        mFlipAnimation.setDuration(150);
        mFlipAnimation.setFillAfter(true);

        return mRefreshView;
    }

    @Override
    public void onPull(int currentDragHeight, int refreshViewHeight, int currentRefreshStatus) {
        // Status 2 is handled in the else branch: the arrow is unflipped and shown with the
        // pull-to-refresh tip. Status 3 flips it once, and other values do nothing.
        if(currentRefreshStatus != 2){
            if(currentRefreshStatus == 3){
                if(!isRotat){
                    mImageView.clearAnimation();
                    mImageView.startAnimation(mFlipAnimation);
                    isRotat = true;
                }
                mTipView.setText(R.string.release_to_refresh);
            }
        } else {
            mImageView.clearAnimation();
            mImageView.setRotation(0);
            isRotat = false;
            mImageView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.pull_to_refresh);
            mProgBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshing() {
        mImageView.clearAnimation();
        isRotat = false;
        mImageView.setVisibility(View.GONE);
        mProgBar.setVisibility(View.VISIBLE);
        mTipView.setText(R.string.refreshing);
        if(mRefreshListener != null){
            // onRefresh is deferred to the view's queue so it runs after this callback returns and
            // the spinner state has been applied.
            mRefreshView.post(() -> mRefreshListener.onRefresh());
        }
    }

    @Override
    public void onStopRefresh(Object extra) {
        mImageView.clearAnimation();
        mImageView.setRotation(0);
        isRotat = false;
        mImageView.setVisibility(View.GONE);
        mProgBar.setVisibility(View.GONE);
        // A Boolean extra chooses the succeeded or failed tip; any other extra, including null,
        // leaves the tip text unchanged.
        if (extra instanceof Boolean){
            if ((boolean)extra){
                mTipView.setText(R.string.refresh_succeed);
            }else {
                mTipView.setText(R.string.refresh_fail);
            }
        }
    }

    public interface OnRefreshListener{
        void onRefresh();
    }
}

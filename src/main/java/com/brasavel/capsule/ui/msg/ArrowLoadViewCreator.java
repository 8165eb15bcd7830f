/*
 * Builds and drives the footer shown while a list is pulled up to load more, through the library's
 * LoadViewCreator callbacks. getLoadView inflates the layout and creates the flip animation, so it
 * must run before onPull, onLoading or onStopLoad, which all use those views. During a pull the
 * arrow is reset or flipped according to the status value. onLoading swaps the arrow for a spinner
 * and notifies the listener, and onStopLoad hides both and shows a success or failure tip.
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

import com.recyclerloadandrefresh.library.LoadViewCreator;
import com.brasavel.capsule.R;

public class ArrowLoadViewCreator implements LoadViewCreator {

    private ImageView mImageView;
    private ProgressBar mProgBar;
    private TextView mTipView;
    private RotateAnimation mFlipAnimation;
    private View mLoadView;
    private int mRotateAniTime = 150;
    private OnLoadListener mLoadListener;
    /**
     * Set once the flip has started, so repeated onPull calls at status 3 do not restart it; every
     * other state change clears it.
     */
    private boolean isRotat = false;

    public void setLoadListener(OnLoadListener loadlistener) {
        mLoadListener = loadlistener;
    }

    @Override
    public View getLoadView(Context context, ViewGroup parent) {
        mLoadView = LayoutInflater.from(context).inflate(R.layout.arrow_load, parent, false);

        mTipView = (TextView) mLoadView.findViewById(R.id.load_tip);
        mImageView = (ImageView) mLoadView.findViewById(R.id.load_image);
        mProgBar = (ProgressBar) mLoadView.findViewById(R.id.load_progressbar);
        // Turns the arrow from 0 to -180 degrees about its own centre over mRotateAniTime (150) ms
        // at constant speed; fillAfter keeps it reversed after the animation ends.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(mRotateAniTime);
        mFlipAnimation.setFillAfter(true);
        return mLoadView;
    }

    @Override
    public void onPull(int currentDragHeight, int loadViewHeight, int currentLoadStatus) {
        // Status 2 undoes any flip by clearing the animation and zeroing the rotation, then shows
        // the arrow with the pull-up tip. Status values other than 2 and 3 change nothing.
        if (currentLoadStatus == 2) {
            mImageView.clearAnimation();
            mImageView.setRotation(0);
            isRotat = false;
            mImageView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.pullup_to_load);
            mProgBar.setVisibility(View.GONE);
        } else if (currentLoadStatus == 3) {
            if(!isRotat){
                mImageView.clearAnimation();
                mImageView.startAnimation(mFlipAnimation);
                isRotat = true;
            }
            mTipView.setText(R.string.release_to_load);
        }
    }

    @Override
    public void onLoading() {
        mImageView.clearAnimation();
        isRotat = false;
        mImageView.setVisibility(View.GONE);
        mProgBar.setVisibility(View.VISIBLE);
        mTipView.setText(R.string.now_loading);
        if (mLoadListener != null) {
            // Posting runs onLoad from the view's message queue, after this callback has returned
            // and the spinner is visible.
            mLoadView.post(() -> mLoadListener.onLoad());
        }
    }

    @Override
    public void onStopLoad(Object extra) {
        mImageView.clearAnimation();
        mImageView.setRotation(0);
        isRotat = false;
        mImageView.setVisibility(View.GONE);
        mProgBar.setVisibility(View.GONE);
        // Only a Boolean extra sets the tip; null or any other type leaves the previous text in
        // place.
        if (extra instanceof Boolean){
            if ((boolean)extra){
                mTipView.setText(R.string.load_succeed);
            }else {
                mTipView.setText(R.string.load_fail);
            }
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }

}

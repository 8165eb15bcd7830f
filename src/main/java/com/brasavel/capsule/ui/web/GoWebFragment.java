package com.brasavel.capsule.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.ui.MainTabActivity;

/**
 * The web tab of the main screen.
 */
public class GoWebFragment extends LazyFragment implements MainTabActivity.UpdateAble {
    private boolean isPrepared;

    public static GoWebFragment newInstance() {
        return new GoWebFragment();
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPrepared = true;
        return new WebView(getActivity());
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onUpdate(HolderBean holderBean) {
    }

    @Override
    public int getTitleRes() {
        return R.string.go_web;
    }
}

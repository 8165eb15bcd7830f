/*
 * The SlidingMenu is created in onCreate and attached in onPostCreate, which runs after the
 * subclass's onCreate has set its layout. The helper methods forward to the menu.
 */
package com.brasavel.capsule.base;

import android.os.Bundle;

import com.brasavel.widget.slidingmenu.lib.SlidingMenu;

/**
 * A screen with a side menu: the SlidingMenu takes the screen's content once it is created and
 * shows the menu set by setBehindContentView (or its secondary menu) beside it.
 */
public class BaseSlidingActivity extends BaseActivity {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSlidingMenu.attachToActivity(this);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutId) {
        // mSlidingMenu is null until onCreate has run, so this must come after super.onCreate.
        mSlidingMenu.setMenu(layoutId);
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }
}

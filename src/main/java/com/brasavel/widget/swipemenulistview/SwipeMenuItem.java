/*
 * Mutable settings for one swipe-menu button that SwipeMenuListView reads when it builds the row's
 * TextView; the widths of all items of a menu add up to how far the row can be swiped.
 */
package com.brasavel.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: background, width in pixels and a title. */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private CharSequence mTitle;
    private int mTitleSize = 16;
    /**
     * Left unset it stays 0, which as an ARGB color is fully transparent.
     */
    private int mTitleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(int resId) {
        // The title is resolved from the resource at once, using the context given at
        // construction.
        mTitle = mContext.getText(resId);
    }

    /** Title size in sp. */
    public void setTitleSize(int sp) {
        mTitleSize = sp;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }
}

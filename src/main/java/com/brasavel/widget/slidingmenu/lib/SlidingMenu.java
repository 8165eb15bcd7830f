/*
 * Hosts a content view above up to two menu views in one FrameLayout and opens a menu by
 * translating the content sideways, so nothing is re-laid out while it moves. mOpenMenu and
 * mPercentOpen are the shared state: open picks the menu, animateTo drives mPercentOpen from its
 * current value, and setPercentOpen turns that value into translations, visibility and a redraw,
 * which drawChild uses for the canvas transformers and the fade. A content view must be set before
 * any menu can open, and menus are added below the content so the content covers them.
 */
package com.brasavel.widget.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu container. The content slides sideways to uncover a menu lying behind it, leaving
 * behindOffset pixels of content visible. The menu sits on the side given by the mode; the
 * secondary menu always sits on the right. Menus open only through showSecondaryMenu
 * (no swipe gesture); a tap on the uncovered content closes them.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Transforms the canvas before a layer is drawn; direction is the content's x offset. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen, float direction);
    }

    private View mMenu;
    private View mSecondaryMenu;
    private View mContent;
    /**
     * The menu opened or animating, or null once a close has finished; it decides which menu is
     * shown, moved and transformed.
     */
    private View mOpenMenu;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_NONE;
    private boolean mSlidingEnabled = true;
    private boolean mFadeEnabled = true;
    private float mFadeDegree;
    private float mBehindScrollScale;
    /**
     * Openness from 0 (closed) to 1 (open), as last set by the animator.
     */
    private float mPercentOpen;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Wraps the activity window's content, so that later setContentView calls still work. */
    public void attachToActivity(Activity activity) {
        // The theme's window background resource (0 when unset) is copied onto the moved view when
        // it has none of its own, so the sliding content still draws that background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child must leave the decor first, because a view that has a parent cannot be added
        // to another, which setContent does next.
        decor.removeView(decorChild);
        if (background != 0 && decorChild.getBackground() == null) {
            decorChild.setBackgroundResource(background);
        }
        setContent(decorChild);
        decor.addView(this);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        // Appended last, so the content draws over the menus, which are always inserted at index
        // 0.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        // Index 0 keeps the menu below the content in drawing order; placeMenus then sizes it for
        // its side.
        addView(menu, 0);
        placeMenus();
    }

    public void setSecondaryMenu(int layoutRes) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setSecondaryMenu(View menu) {
        if (mSecondaryMenu != null) {
            removeView(mSecondaryMenu);
        }
        mSecondaryMenu = menu;
        addView(menu, 0);
        placeMenus();
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    public void setMode(int mode) {
        mMode = mode;
        placeMenus();
    }

    /** Width in pixels of the content left visible when a menu is open. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        placeMenus();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /** Only TOUCHMODE_NONE is supported: no swipe on the content opens a menu. */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    /** Darkness (0..1) of a closed menu when fading is enabled. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** How far (as a share of its travel) the menu moves along with the content. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        mBehindTransformer = t;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        mAboveTransformer = t;
    }

    public void setOnOpenedListener(OnOpenedListener l) {
        mOpenedListener = l;
    }

    public void setOnClosedListener(OnClosedListener l) {
        mClosedListener = l;
    }

    public void showSecondaryMenu() {
        open(mSecondaryMenu);
    }

    public void showContent() {
        animateTo(0);
    }

    public boolean isMenuShowing() {
        return mOpenMenu != null && mPercentOpen > 0;
    }

    private int sideOf(View menu) {
        // The secondary menu always goes right; the primary goes right only in RIGHT mode, so in
        // that mode both share the right side.
        return menu == mSecondaryMenu || mMode == RIGHT ? RIGHT : LEFT;
    }

    private void placeMenus() {
        for (View v : new View[]{mMenu, mSecondaryMenu}) {
            if (v == null) {
                continue;
            }
            boolean right = sideOf(v) == RIGHT;
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    right ? Gravity.RIGHT : Gravity.LEFT);
            // The margin on the far side narrows the menu to the uncovered width: in a 1080 px
            // layout with an offset of 200, a left menu spans 0 to 880 and a right one 200 to
            // 1080.
            lp.leftMargin = right ? mBehindOffset : 0;
            lp.rightMargin = right ? 0 : mBehindOffset;
            v.setLayoutParams(lp);
        }
        updateVisibility();
    }

    /** Only the menu being opened is visible. */
    private void updateVisibility() {
        for (View v : new View[]{mMenu, mSecondaryMenu}) {
            if (v != null) {
                v.setVisibility(v == mOpenMenu && mPercentOpen > 0 ? VISIBLE : INVISIBLE);
            }
        }
    }

    private void open(View menu) {
        // setPercentOpen moves the content, so without one the call is ignored.
        if (menu == null || mContent == null) {
            return;
        }
        if (mOpenMenu != null && mOpenMenu != menu) {
            // Switching to the other menu restarts from closed, so the new menu slides in from 0
            // instead of taking over the old one's progress.
            mPercentOpen = 0;
        }
        mOpenMenu = menu;
        animateTo(1);
    }

    private void animateTo(final float target) {
        if (mAnimator != null) {
            // Cancelling the previous run makes it report cancel before end, which its cancelled
            // flag uses to skip the open and close callbacks.
            mAnimator.cancel();
        }
        if (mOpenMenu == null) {
            return;
        }
        // Starting at the current value lets a reversal continue from where the content is, e.g.
        // closing from 0.6 runs 0.6 to 0 over the same 250 ms.
        mAnimator = ValueAnimator.ofFloat(mPercentOpen, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setPercentOpen((Float) a.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Only a run that reached its target fires; a closing target also clears the open
                // menu and hides both menus before onClosed.
                if (target > 0 && mOpenedListener != null) {
                    mOpenedListener.onOpened();
                } else if (target == 0) {
                    mOpenMenu = null;
                    updateVisibility();
                    if (mClosedListener != null) {
                        mClosedListener.onClosed();
                    }
                }
            }
        });
        mAnimator.start();
    }

    private void setPercentOpen(float percent) {
        mPercentOpen = percent;
        // A right-side menu moves the content left (negative x), a left one right.
        int dir = sideOf(mOpenMenu) == RIGHT ? -1 : 1;
        // Travel is the uncovered menu width. Example: width 1080, offset 200, percent 0.5 on the
        // left gives content x 440; with a scroll scale of 0.25 the menu sits at -880 × 0.5 × 0.25
        // = -110 and reaches 0 when fully open.
        float travel = getWidth() - mBehindOffset;
        mContent.setTranslationX(dir * travel * percent);
        mOpenMenu.setTranslationX(-dir * travel * (1 - percent) * mBehindScrollScale);
        updateVisibility();
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isContent = child == mContent;
        // While nothing is open, and for the menu not being opened, children draw untouched.
        if (mOpenMenu == null || (!isContent && child != mOpenMenu)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        CanvasTransformer t = isContent ? mAboveTransformer : mBehindTransformer;
        canvas.save();
        if (t != null) {
            t.transformCanvas(canvas, mPercentOpen, mContent.getTranslationX());
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (!isContent && mFadeEnabled && mFadeDegree > 0) {
            // Fade alpha shrinks as the menu opens: with a degree of 0.35 it is 89 when closed and
            // 0 when fully open.
            canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - mPercentOpen)), 0, 0, 0));
        }
        canvas.restore();
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting keeps a tap on the visible content strip from reaching the content's own
        // children while a menu is open.
        return isOnOpenContent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isOnOpenContent(ev)) {
            return super.onTouchEvent(ev);
        }
        // Every event of such a gesture is consumed, and only its release closes the menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }

    /** True for touches on the strip of content left visible beside an open menu. */
    private boolean isOnOpenContent(MotionEvent ev) {
        if (!mSlidingEnabled || !isMenuShowing() || mContent == null) {
            return false;
        }
        // The content's on-screen left edge includes its translation: for a left menu with 880 px
        // of travel the content spans 880 to 1960, so only x 880 to 1080 of a 1080 px layout
        // counts.
        float left = mContent.getLeft() + mContent.getTranslationX();
        return ev.getX() >= left && ev.getX() <= left + mContent.getWidth();
    }
}

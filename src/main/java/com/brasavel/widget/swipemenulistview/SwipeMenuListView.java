/*
 * Wraps the caller's adapter so every row becomes a Row that lays the adapter's view over a strip
 * of buttons, and slides that view left by a clamped offset to uncover the strip. One tracker,
 * track, is fed by both onInterceptTouchEvent and onTouchEvent and keeps the per-gesture state
 * (touched row, start point, swiping and swallow flags), while mOpenRow remembers the single row
 * left open between gestures. A row's menu is built in getView on the first call that finds a
 * creator set, then kept for that Row's lifetime.
 */
package com.brasavel.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be swiped left to reveal menu buttons built by a SwipeMenuCreator.
 * Tapping a button calls the OnMenuItemClickListener; the row closes unless it returns true.
 * Touching elsewhere while a row is open closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, boolean isLeftSide, SwipeMenu menu, SwipeMenuItem item);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mMenuListener;
    /**
     * The one row left open after a gesture; cleared when it closes or when getView reuses it.
     */
    private Row mOpenRow;
    private Row mTouchRow;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mSwiping;
    /**
     * True when the gesture's down closed an open row; every later event of that gesture is then
     * consumed, so it neither scrolls, clicks nor starts a swipe.
     */
    private boolean mSwallow;
    private long mLastDownTime = -1;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Follows the gesture; true while it belongs to a swipe (or to closing an open row). */
    private boolean track(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child takes it, the same down reaches onTouchEvent after
                // onInterceptTouchEvent; matching its down time keeps the gesture state from being
                // reset twice.
                if (ev.getDownTime() == mLastDownTime) {
                    return mSwallow; // already seen in onInterceptTouchEvent
                }
                mLastDownTime = ev.getDownTime();
                mDownX = x;
                mDownY = y;
                mSwiping = false;
                mSwallow = false;
                // pointToPosition gives -1 when no row is hit; the index is then out of range,
                // getChildAt returns null and mTouchRow stays null.
                View v = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                mTouchRow = v instanceof Row ? (Row) v : null;
                // A down on the open row's own buttons passes through so they can be clicked; any
                // other down closes that row and swallows the rest of the gesture.
                if (mOpenRow != null && !(mTouchRow == mOpenRow && mOpenRow.isOnMenu(x))) {
                    mOpenRow.animateTo(0);
                    mOpenRow = null;
                    mSwallow = true;
                }
                return mSwallow;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts only on a row with a menu, once the finger has moved more than
                // the touch slop and more sideways than up or down.
                if (!mSwiping && !mSwallow && mTouchRow != null && mTouchRow.menuWidth() > 0
                        && Math.abs(x - mDownX) > mTouchSlop && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                    mSwiping = true;
                    // Re-basing at the current x avoids a jump by the slop, and mStartOffset lets
                    // an open row be dragged from its open position, e.g. from -360.
                    mDownX = x;
                    mStartOffset = mTouchRow.offset;
                }
                if (mSwiping) {
                    mTouchRow.setOffset(mStartOffset + x - mDownX);
                }
                return mSwiping || mSwallow;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // The row snaps open when dragged past half its menu width: with two 180 px
                    // buttons (360 px) an offset of -200 opens it to -360, while -150 closes it.
                    boolean open = mTouchRow.offset < -mTouchRow.menuWidth() / 2f;
                    mTouchRow.animateTo(open ? -mTouchRow.menuWidth() : 0);
                    mOpenRow = open ? mTouchRow : null;
                }
                boolean used = mSwiping || mSwallow;
                mSwiping = false;
                mSwallow = false;
                return used;
            default:
                return mSwiping || mSwallow;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before track changes it, so the cancel below is sent only on the event where the
        // gesture is first claimed.
        boolean wasUsed = mSwiping || mSwallow;
        if (track(ev)) {
            if (!wasUsed) {
                // The list may have started a press or scroll; cancel it.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A list row: the adapter's view on top of its menu buttons. */
    private class Row extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;
        float offset;

        Row(Context context, View content) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            menuView.setVisibility(INVISIBLE);
            // Added before the content so the content draws over the buttons; END gravity and full
            // height pin the strip to the end side.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }

        void buildMenu(int viewType) {
            menu = new SwipeMenu(viewType);
            mCreator.create(menu);
            for (final SwipeMenuItem item : menu.getRightItems()) {
                TextView b = new TextView(getContext());
                b.setGravity(Gravity.CENTER);
                b.setText(item.getTitle());
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                b.setTextColor(item.getTitleColor());
                b.setBackground(item.getBackground());
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returning true keeps the row open; false or no listener closes it and
                        // forgets it as the open row. The reported side is always false.
                        boolean keepOpen = mMenuListener != null
                                && mMenuListener.onMenuItemClick(position, false, menu, item);
                        if (!keepOpen) {
                            animateTo(0);
                            if (mOpenRow == Row.this) {
                                mOpenRow = null;
                            }
                        }
                    }
                });
                menuView.addView(b, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Summed from the items on each call, so it is 0 while no menu is built or the menu is
         * empty, which keeps such rows from swiping.
         */
        int menuWidth() {
            int w = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getRightItems()) {
                    w += item.getWidth();
                }
            }
            return w;
        }

        boolean isOnMenu(float x) {
            // The buttons start where the content's right edge now is: width 1080 and offset -360
            // make x from 720 on count as menu.
            return x >= getWidth() + offset;
        }

        void setOffset(float value) {
            // Stops a running snap animation so the drag and the animation do not both set the
            // translation.
            content.animate().cancel();
            offset = Math.max(-menuWidth(), Math.min(0, value));
            content.setTranslationX(offset);
            menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }

        void animateTo(final float target) {
            // offset takes the target at once, so isOnMenu and a new drag use the final position
            // while the animation still runs.
            offset = target;
            menuView.setVisibility(VISIBLE);
            content.animate().translationX(target).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
                }
            }).start();
        }
    }

    /** Wraps each row of the caller's adapter in a Row; everything else is delegated. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            // The recycled Row's inner view is offered to the caller's adapter as its convertView;
            // if a different view comes back, a new Row wraps it.
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new Row(parent.getContext(), content);
            }
            // A reused row now shows another position, so it stops being the open row and its
            // offset goes back to 0.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.setOffset(0);
            if (row.menu == null && mCreator != null) {
                row.buildMenu(mAdapter.getItemViewType(position));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}

/*
 * Draws adapter items as rows of centred text, with the current item in the middle row between two
 * lines and its neighbours shifted by a pixel offset. Touches go to a GestureDetector: drags call
 * moveBy directly, while flings start a Scroller that computeScroll feeds into moveBy frame by
 * frame. When a touch ends or a fling stops, settle scrolls the remaining offset back to zero.
 * moveBy is the only path from offset to a change of current item, and listeners hear once per
 * move that ends on a different item.
 */
package com.brasavel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker. The selected item sits in the middle row, drawn larger; dragging or
 * flinging moves through the items and the wheel settles on the nearest one.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> mAdapter;
    /**
     * Index into the adapter, kept within 0..count-1 by setAdapter, setCurrentItem and moveBy; it
     * is 0 when the adapter is empty.
     */
    private int mCurrent;
    private boolean mCyclic;
    private int mVisibleItems = 5;
    private float mBigSize;
    private float mSmallSize;
    /** Pixel offset of the drawn items from their rest position. */
    private float mOffset;
    /**
     * The Scroller position at the previous frame. computeScroll passes only the difference to
     * moveBy, so this is reset to 0 whenever a fling or settle starts at 0.
     */
    private int mLastScrollY;
    private final Scroller mScroller;
    private final GestureDetector mGestures;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBigSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mSmallSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or settle, so a touch grabs the wheel where it is.
                // Returning true lets the detector see the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's dy is the previous position minus the current one, so negating it
                // gives finger motion: dragging down 30 px calls moveBy(30).
                moveBy(-dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                mLastScrollY = 0;
                // Starts at 0 with bounds of ±100000, so in practice the fling is unbounded here;
                // moveBy enforces the ends of a non-cyclic wheel.
                mScroller.fling(0, 0, 0, (int) vy, 0, 0, -100000, 100000);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        int count = getCount();
        // Keeps the current index inside the new adapter: current 7 with a new 5-item adapter
        // becomes 4, and an empty adapter gives 0.
        mCurrent = count == 0 ? 0 : Math.min(mCurrent, count - 1);
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Zero or negative counts become one row.
        mVisibleItems = Math.max(1, count);
        requestLayout();
    }

    /** Text sizes in pixels for the selected item and for the others. */
    public void setTextSize(int selectedSize, int otherSize) {
        // These are pixels, unlike the sp defaults converted in the constructor, and they also
        // change the row height.
        mBigSize = selectedSize;
        mSmallSize = otherSize;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    /** Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // Wraps negatives as well: with 5 items, -1 becomes 4 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Clearing the offset puts the new item exactly in the middle row.
        mOffset = 0;
        changeCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float itemHeight() {
        // A row is twice the selected text size: with 36 px selected text, each row is 72 px.
        return mBigSize * 2f;
    }

    private void changeCurrent(int index) {
        // Small moves inside half a row end here, so listeners are not called.
        if (index == mCurrent) {
            return;
        }
        int old = mCurrent;
        mCurrent = index;
        // Iterating a copy lets a listener add listeners during the call without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mListeners)) {
            l.onChanged(this, old, index);
        }
    }

    /** Moves the items by dy pixels (positive is down, towards earlier items). */
    private void moveBy(float dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        mOffset += dy;
        int index = mCurrent;
        // Each half row of travel moves to the previous item. With rows of 72 px, offset 0 and dy
        // 100: the offset is 100, above 36, so the index drops by one and the offset becomes 28.
        while (mOffset > h / 2) {
            if (!mCyclic && index == 0) {
                // A non-cyclic wheel stops dead at its first item: the rest of the travel is
                // dropped rather than overscrolled.
                mOffset = 0;
                break;
            }
            index = (index - 1 + count) % count;
            mOffset -= h;
        }
        while (mOffset < -h / 2) {
            if (!mCyclic && index == count - 1) {
                mOffset = 0;
                break;
            }
            index = (index + 1) % count;
            mOffset += h;
        }
        // Catches pulls shorter than half a row past either end, which the loops do not see:
        // dragging the first item down 20 px leaves the offset at 0.
        if (!mCyclic && ((index == 0 && mOffset > 0) || (index == count - 1 && mOffset < 0))) {
            mOffset = 0;
        }
        changeCurrent(index);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        // Keeps a scrolling parent from taking over vertical drags on the wheel.
        getParent().requestDisallowInterceptTouchEvent(true);
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settles only when no fling is running. A fling started by this UP event is settled by
        // computeScroll when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    private void settle() {
        if (mOffset != 0) {
            mLastScrollY = 0;
            // Scrolls from 0 to -offset over 200 ms, so computeScroll's deltas bring the offset
            // back to about zero. For example, an offset of 28 scrolls to -28. Rounding can leave
            // under a pixel, which the branch in computeScroll clears.
            mScroller.startScroll(0, 0, 0, Math.round(-mOffset), 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            moveBy(y - mLastScrollY);
            mLastScrollY = y;
            // A fling that has just run out is followed by a settle onto the nearest row.
            if (mScroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        } else if (mOffset != 0 && Math.abs(mOffset) < 1) {
            mOffset = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures at the selected size so the widest item fits even when centred; mBigSize more
        // pixels are added as side room.
        mPaint.setTextSize(mBigSize);
        float width = 0;
        for (int i = 0; i < getCount(); i++) {
            String s = mAdapter.getItem(i);
            width = Math.max(width, s == null ? 0 : mPaint.measureText(s));
        }
        int w = (int) width + getPaddingLeft() + getPaddingRight() + (int) mBigSize;
        // With 5 visible rows of 72 px, the wanted height is 360 px plus vertical padding, which
        // resolveSize may shrink to the parent's limit.
        int h = (int) (itemHeight() * mVisibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mLinePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mLinePaint);
        // One extra row on each side fills the edges while the offset moves: 5 visible gives half
        // 3, drawing i from -3 to 3, seven rows.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrent + i;
            if (index < 0 || index >= count) {
                if (!mCyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i sits i rows from the centre, plus the drag offset.
            float y = centerY + i * h + mOffset;
            // near is 1 at the centre and falls linearly to 0 one row away: 18 px off centre with
            // 72 px rows gives 0.75, and the size is interpolated between the two text sizes.
            float near = Math.max(0, 1 - Math.abs(y - centerY) / h);
            mPaint.setTextSize(mSmallSize + (mBigSize - mSmallSize) * near);
            // Only text within half a row of the centre gets the darker colour.
            mPaint.setColor(near > 0.5f ? 0xFF333333 : 0xFF999999);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(text, cx, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}

package com.brasavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin lines between the cells of a grid. The flags add a line above the first row and below the
 * last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mTopEdge;
    private final boolean mBottomEdge;

    public DividerGridItemDecoration(Context context, boolean topEdge, boolean bottomEdge) {
        mSize = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
        mPaint.setColor(0xFFE5E5E5);
        mTopEdge = topEdge;
        mBottomEdge = bottomEdge;
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int span = spanCount(parent);
        int pos = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int lastRowStart = (count - 1) / span * span;
        boolean lastRow = pos >= lastRowStart;
        outRect.set(0, mTopEdge && pos < span ? mSize : 0,
                (pos + 1) % span == 0 ? 0 : mSize,
                !lastRow || mBottomEdge ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect r = new Rect();
            getItemOffsets(r, child, parent, state);
            int l = child.getLeft(), t = child.getTop(), rt = child.getRight(), b = child.getBottom();
            if (r.top > 0) {
                c.drawRect(l, t - r.top, rt + r.right, t, mPaint);
            }
            if (r.right > 0) {
                c.drawRect(rt, t, rt + r.right, b, mPaint);
            }
            if (r.bottom > 0) {
                c.drawRect(l, b, rt + r.right, b + r.bottom, mPaint);
            }
        }
    }
}

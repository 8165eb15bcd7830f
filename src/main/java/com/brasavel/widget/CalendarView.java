package com.brasavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar. The top row shows the month with "<" and ">" to change it, then a row of
 * weekday names and six rows of days. Tapping a day that is not in the future (and, with a limit,
 * not more than limit-1 days back) reports it through OnItemClickListener.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }

    private static final int ROWS = 8;
    private final Calendar mMonth = Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private final String[] mWeekdays;
    private OnItemClickListener mListener;
    private int mLimit;
    private Date mSelected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        mWeekdays = new String[7];
        System.arraycopy(names, Calendar.SUNDAY, mWeekdays, 0, 7);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Only the last days days, today included, can be picked; 0 means no lower bound. */
    public void setLimit(int days) {
        mLimit = days;
        invalidate();
    }

    private Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private boolean isSelectable(Calendar day) {
        Calendar t = today();
        if (day.after(t)) {
            return false;
        }
        if (mLimit > 0) {
            t.add(Calendar.DAY_OF_MONTH, -(mLimit - 1));
            return !day.before(t);
        }
        return true;
    }

    /** Day shown in the cell of the given week row (0..5) and column, or null if empty. */
    private Calendar dayAt(int week, int col) {
        int offset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int day = week * 7 + col - offset + 1;
        if (day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar c = today();
        c.set(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), day);
        return c;
    }

    private void onTap(float x, float y) {
        float rowH = getHeight() / (float) ROWS;
        int row = (int) (y / rowH);
        int col = (int) (x * 7 / getWidth());
        if (row == 0) {
            if (col <= 1) {
                mMonth.add(Calendar.MONTH, -1);
            } else if (col >= 5) {
                mMonth.add(Calendar.MONTH, 1);
            }
            invalidate();
        } else if (row >= 2 && col >= 0 && col < 7) {
            Calendar day = dayAt(row - 2, col);
            if (day != null && isSelectable(day)) {
                mSelected = day.getTime();
                invalidate();
                if (mListener != null) {
                    mListener.OnItemClick(mSelected);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int h = resolveSize((int) (ROWS * 36 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowH = getHeight() / (float) ROWS;
        float colW = getWidth() / 7f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float base = rowH / 2 - (fm.ascent + fm.descent) / 2;
        mPaint.setColor(0xFF333333);
        canvas.drawText("<", colW, base, mPaint);
        canvas.drawText(">", getWidth() - colW, base, mPaint);
        canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", mMonth.get(Calendar.YEAR),
                mMonth.get(Calendar.MONTH) + 1), getWidth() / 2f, base, mPaint);
        mPaint.setColor(0xFF999999);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(mWeekdays[col], colW * (col + 0.5f), rowH + base, mPaint);
        }
        Calendar t = today();
        for (int week = 0; week < 6; week++) {
            for (int col = 0; col < 7; col++) {
                Calendar day = dayAt(week, col);
                if (day == null) {
                    continue;
                }
                float cx = colW * (col + 0.5f), top = rowH * (week + 2);
                boolean selected = mSelected != null && day.getTime().equals(mSelected);
                if (selected || day.equals(t)) {
                    mPaint.setColor(selected ? 0xFF1E88E5 : 0xFFE3F2FD);
                    canvas.drawCircle(cx, top + rowH / 2, Math.min(colW, rowH) * 0.4f, mPaint);
                }
                mPaint.setColor(selected ? 0xFFFFFFFF : isSelectable(day) ? 0xFF333333 : 0xFFCCCCCC);
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, top + base, mPaint);
            }
        }
    }
}

/*
 * Builds a horizontal row from three child views created in code: a weighted left TextView that
 * takes the spare width, a right TextView that can carry an end drawable, and a CheckBox that is
 * laid out only when the checkable attribute is true. The constructor reads the three framework
 * attributes once and sizes everything from the display density. Afterwards the setters only touch
 * those children or the two line insets, and onDraw paints two horizontal lines over whatever
 * super draws. Checkbox clicks go to whichever listener is set at the moment of the click.
 */
package com.brasavel.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row: a label on the left (android:text), a value text on the right and, when
 * android:checkable="true", a checkbox on the right. android:drawableEnd puts an arrow after the
 * value. Thin lines are drawn along the top and bottom edges, inset by the line margins.
 */
public class SuperTextView extends LinearLayout {

    /** Callback for user clicks on the right checkbox. */
    public static class OnSuperTextViewClickListener {
        /**
         * Does nothing unless overridden. The CheckBox toggles itself before its click listener
         * runs, so isChecked reads the new state inside this callback.
         */
        public void onRightChoeckBoxClick(SuperTextView view) {
        }
    }

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.checkable,
            android.R.attr.drawableEnd};

    private final TextView mLeft;
    private final TextView mRight;
    private final CheckBox mCheckBox;
    private final Paint mLinePaint = new Paint();
    private final float mDensity;
    private int mTopLineMargin;
    private int mBottomLineMargin;
    private OnSuperTextViewClickListener mListener;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A LinearLayout without a background skips onDraw by default, so without this the two
        // lines would never be painted.
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        // 15 dp of side padding, truncated to whole pixels: at density 2 this is 30 px.
        int pad = (int) (15 * mDensity);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight((int) (50 * mDensity));
        mLinePaint.setColor(0xFFE5E5E5);
        // Half a dp, but never thinner than one pixel: density 3 gives 1.5 px, and density 1.5
        // gives 1 px.
        mLinePaint.setStrokeWidth(Math.max(1, mDensity / 2));

        // The TypedArray is indexed by position in ATTRS, not by attribute id: 0 is text, 1
        // checkable, 2 drawableEnd. Reordering ATTRS means changing the getText, getBoolean and
        // getDrawable indexes below.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mLeft = new TextView(context);
        mLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeft.setTextColor(0xFF333333);
        mLeft.setText(a.getText(0));
        // Zero width with weight 1 gives the label all the width left after the right text and the
        // checkbox are measured.
        addView(mLeft, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRight = new TextView(context);
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRight.setTextColor(0xFF999999);
        Drawable arrow = a.getDrawable(2);
        if (arrow != null) {
            // The relative variant puts the arrow at the end side, which follows the layout
            // direction in right-to-left locales.
            mRight.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);
            mRight.setCompoundDrawablePadding((int) (5 * mDensity));
        }
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCheckBox = new CheckBox(context);
        // Without the attribute the default false applies; GONE takes no space, so the value text
        // then sits at the right padding.
        mCheckBox.setVisibility(a.getBoolean(1, false) ? VISIBLE : GONE);
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still works;
                // with none set, a click only toggles the box.
                if (mListener != null) {
                    mListener.onRightChoeckBoxClick(SuperTextView.this);
                }
            }
        });
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Released only after all three reads; the TypedArray must not be read after recycle.
        a.recycle();
    }

    public void setRightString(String text) {
        mRight.setText(text);
    }

    public void setCbChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean getCbisChecked() {
        return mCheckBox.isChecked();
    }

    public void setRightCheckboxIsClickable(boolean clickable) {
        mCheckBox.setClickable(clickable);
    }

    public void setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        mListener = listener;
    }

    /** Sets the row's layout margins, in pixels. */
    public void setMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The margins apply only when the row already has MarginLayoutParams from its parent.
        // Before it is attached (no params yet) or inside a parent without margins, the call does
        // nothing.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            // Setting the params again makes the parent lay the row out with the new margins.
            setLayoutParams(lp);
        }
    }

    /** Left and right inset of the top line, in dp. */
    public void setTopLineMargin(int dp) {
        // Converted to pixels once here, truncated: 10 dp at density 2 gives 20 px on each side.
        mTopLineMargin = (int) (dp * mDensity);
        invalidate();
    }

    /** Left and right inset of the bottom line, in dp. */
    public void setBottomLineMargin(int dp) {
        mBottomLineMargin = (int) (dp * mDensity);
        invalidate();
    }

    public void setBothLineMargin(int dp) {
        setTopLineMargin(dp);
        setBottomLineMargin(dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Offsetting by half the stroke keeps the whole line inside the view; a line centred on y
        // = 0 would lose half its width above the top edge.
        float w = mLinePaint.getStrokeWidth() / 2;
        // Spans from the inset to the width minus the inset, so an inset of 20 px on a 400 px row
        // draws from x 20 to x 380.
        canvas.drawLine(mTopLineMargin, w, getWidth() - mTopLineMargin, w, mLinePaint);
        float y = getHeight() - w;
        canvas.drawLine(mBottomLineMargin, y, getWidth() - mBottomLineMargin, y, mLinePaint);
    }
}

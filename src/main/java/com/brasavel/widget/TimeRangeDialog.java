/*
 * Two wheels share one list of labels. show() stores the listener and, when given a range string,
 * moves each wheel to the matching label. OK reads both wheel positions and reports the indices
 * with their labels before closing, while Cancel closes without calling the listener. The same
 * dialog can be shown again with another range and listener.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

/** Picks a start and an end from the same list of times, e.g. "08:00" to "18:00". */
public class TimeRangeDialog extends Dialog {

    public interface OnTimeRangeChooseListener {
        void onTimeRangeChoose(int startIndex, String startHour, int endIndex, String endHour);
    }

    private final String[] mItems;
    private final WheelView mStart;
    private final WheelView mEnd;
    /**
     * Replaced on every show(), so only the latest caller hears of the choice.
     */
    private OnTimeRangeChooseListener mListener;

    public TimeRangeDialog(Context context, int titleRes, String[] items) {
        super(context);
        mItems = items;
        LinearLayout box = DialogViews.box(context);
        TextView title = DialogViews.text(context, context.getText(titleRes), 17, 0xFF333333);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title);
        mStart = new WheelView(context);
        mStart.setAdapter(new ArrayWheelAdapter<String>(items));
        mEnd = new WheelView(context);
        mEnd.setAdapter(new ArrayWheelAdapter<String>(items));
        TextView dash = DialogViews.text(context, "-", 17, 0xFF333333);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        wheels.addView(mStart, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(dash);
        wheels.addView(mEnd, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        box.addView(wheels);
        box.addView(DialogViews.row(context,
                DialogViews.button(context, context.getText(android.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }),
                DialogViews.button(context, context.getText(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both indices come straight from the wheels and index mItems.
                        int s = mStart.getCurrentItem(), e = mEnd.getCurrentItem();
                        if (mListener != null) {
                            mListener.onTimeRangeChoose(s, mItems[s], e, mItems[e]);
                        }
                        dismiss();
                    }
                })));
        DialogViews.setup(this, box);
    }

    /** Shows the dialog with the range "start-end" selected (when its parts are in the list). */
    public void show(String range, OnTimeRangeChooseListener listener) {
        mListener = listener;
        if (range != null) {
            // "08:00 - 18:00" splits into "08:00 " and " 18:00", which are trimmed before
            // matching. Text without a dash sets only the start wheel.
            String[] parts = range.split("-");
            // A part that matches no item leaves its wheel where it was. With duplicate labels the
            // last match wins, because the loop does not stop early.
            for (int i = 0; i < mItems.length; i++) {
                if (parts.length > 0 && mItems[i].equals(parts[0].trim())) {
                    mStart.setCurrentItem(i);
                }
                if (parts.length > 1 && mItems[i].equals(parts[1].trim())) {
                    mEnd.setCurrentItem(i);
                }
            }
        }
        show();
    }
}

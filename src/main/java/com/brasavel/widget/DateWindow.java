package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelChangedListener;
import com.brasavel.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year/month/day picker at the bottom of the screen. OK passes the date as "yyyy-MM-dd" to the
 * DataListener and closes the window.
 */
public class DateWindow extends Dialog {

    /** Number of years before the current one offered for a birthday. */
    public static final int BIRTHDAY_YEAR_VALUE = 100;

    public interface DataListener {
        void setData(String data);
    }

    private final int mFirstYear;
    private final WheelView mYear;
    private final WheelView mMonth;
    private final WheelView mDay;
    private DataListener mListener;

    public DateWindow(Context context, int years) {
        super(context);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        mFirstYear = thisYear - years;
        mYear = wheel(context, range(mFirstYear, thisYear));
        mMonth = wheel(context, range(1, 12));
        mDay = wheel(context, range(1, 31));
        OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        mYear.addChangingListener(daysUpdater);
        mMonth.addChangingListener(daysUpdater);
        LinearLayout box = DialogViews.box(context);
        box.addView(DialogViews.row(context, mYear, mMonth, mDay));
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
                        if (mListener != null) {
                            mListener.setData(String.format(Locale.US, "%04d-%02d-%02d",
                                    mFirstYear + mYear.getCurrentItem(), mMonth.getCurrentItem() + 1,
                                    mDay.getCurrentItem() + 1));
                        }
                        dismiss();
                    }
                })));
        DialogViews.setup(this, box);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        setDate(null);
    }

    private static WheelView wheel(Context c, String[] items) {
        WheelView w = new WheelView(c);
        w.setAdapter(new ArrayWheelAdapter<String>(items));
        return w;
    }

    private static String[] range(int from, int to) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(from + i);
        }
        return items;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mFirstYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(mDay.getCurrentItem(), days - 1);
        mDay.setAdapter(new ArrayWheelAdapter<String>(range(1, days)));
        mDay.setCurrentItem(day);
    }

    public void setDataListener(DataListener listener) {
        mListener = listener;
    }

    /** Selects a "yyyy-MM-dd" date; anything unparsable selects today. */
    public void setDate(String date) {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        try {
            String[] parts = date.trim().split("-");
            int py = Integer.parseInt(parts[0]), pm = Integer.parseInt(parts[1]);
            int pd = Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]);
            if (py >= mFirstYear && py <= y && pm >= 1 && pm <= 12 && pd >= 1 && pd <= 31) {
                y = py;
                m = pm;
                d = pd;
            }
        } catch (RuntimeException e) {
            // keeps today
        }
        mYear.setCurrentItem(y - mFirstYear);
        mMonth.setCurrentItem(m - 1);
        updateDays();
        mDay.setCurrentItem(d - 1);
    }

    public void show(String date) {
        setDate(date);
        show();
    }
}

/*
 * Wraps a CalendarView in a full-width popup that is as tall as the calendar and has a white
 * background. The constructor hands the day-tap listener straight to the calendar, and setLimit
 * passes the pickable range on to it.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brasavel.widget.CalendarView;

/**
 * Drop-down holding a month calendar for picking a day. A tapped day goes straight to the listener
 * given here; the popup stays open until the caller dismisses it, which both callers do once they
 * have the date. A tap outside also closes it.
 */
public class CalendarPopView extends PopupWindow {

    /**
     * The popup's only content view; the constructor creates it and it is never replaced.
     */
    private final CalendarView mCalendarView;

    public CalendarPopView(Context context, CalendarView.OnItemClickListener onItemClickListener) {
        super(context);
        mCalendarView = new CalendarView(context);
        mCalendarView.setOnItemClickListener(onItemClickListener);
        setContentView(mCalendarView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable so the popup takes key input, which lets back close it. Outside touches reach
        // it, so a tap elsewhere dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Only the last days days, today included, can be picked.
     */
    public void setLimit(int days) {
        mCalendarView.setLimit(days);
    }
}

package com.brasavel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time-of-day comparisons.
 */
public class TimeUtil {
    private TimeUtil() {
    }

    /** True when end ("H:m") is strictly later than start on the same day; unparsable gives false. */
    public static boolean compareTwoTime(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            return format.parse(end).getTime() > format.parse(start).getTime();
        } catch (ParseException e) {
            return false;
        }
    }
}

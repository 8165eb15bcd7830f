/*
 * Works around the Android 8.0 orientation crash through reflection: isTranslucentOrFloating asks
 * whether the activity's window theme is translucent or floating, and fixOrientation then clears
 * its requested orientation. Both catch every exception and report failure with false instead of
 * throwing.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 8.0 throws "Only fullscreen opaque activities can request orientation" for translucent
 * or floating activities with a fixed orientation. Call both before super.onCreate on API 26.
 */
public class OreoFixUtil {
    private OreoFixUtil() {
    }

    /** Reads the window style the same way the framework does; false if that cannot be done. */
    public static boolean isTranslucentOrFloating(Activity activity) {
        try {
            // Internal framework classes are read by reflection; any failed lookup falls to the
            // catch and gives false.
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            int[] window = (int[]) styleable.getField("Window").get(null);
            TypedArray ta = activity.obtainStyledAttributes(window);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                // A static method, so the invoke target is null.
                return (Boolean) m.invoke(null, ta);
            } finally {
                // Recycled in finally so the TypedArray is returned even when invoke throws.
                ta.recycle();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Clears the requested orientation; true when it was changed. */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            // Writes the field of the ActivityInfo object the activity holds directly, rather than
            // calling setRequestedOrientation.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

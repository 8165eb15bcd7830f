// Stand-in for xUtils' LogUtils: static log helpers that pass the message to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * One fixed tag here; xUtils derives tags from the caller.
     */
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

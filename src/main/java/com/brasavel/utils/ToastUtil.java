package com.brasavel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. Static helpers only; a null context shows nothing.
 */
public class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }
}

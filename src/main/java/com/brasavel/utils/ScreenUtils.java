/*
 * Reads display metrics from the context's resources for size and unit helpers, measures the soft
 * keyboard from the decor view's visible frame, and renders a view into a bitmap.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Screen size, unit conversion and screenshot helpers. Static helpers only.
 */
public class ScreenUtils {
    /** getfontsize scales sizes designed for a 720 px wide screen. */
    private static final float DESIGN_WIDTH = 720f;

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. 10 dp at density 2.625 is
        // 26.25, giving 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A pixel text size scaled to the screen width, e.g. 40 on a 1080 px screen gives 60. */
    public static int getfontsize(Context context, int size) {
        // Float division, then truncation; e.g. 25 on a 1000 px screen gives 34.72, cast to 34.
        return (int) (size * getScreenWidth(context) / DESIGN_WIDTH);
    }

    /** True when the soft keyboard covers more than a quarter of the window's root view. */
    public static boolean softInputActive(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The part of the root below the visible frame's bottom edge; e.g. root 2000 px with
        // visible bottom 1200 gives 800, which exceeds 500, so the keyboard counts as shown.
        int hidden = root.getHeight() - visible.bottom;
        return hidden > root.getHeight() / 4;
    }

    /** Draws the view into a new bitmap of its current size. */
    public static Bitmap takeScreenShot(View view) {
        // Both sides are at least 1 because createBitmap rejects zero sizes, so a view not yet
        // laid out gives a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Draws the view's current content synchronously; the caller owns the returned bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

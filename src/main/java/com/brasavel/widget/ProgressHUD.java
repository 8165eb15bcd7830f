/*
 * Keeps at most one progress box per context in a weak map, so repeated showProgress calls reuse
 * the same box and update it. Every convenience overload resolves its string resource and forwards
 * to the CharSequence form. The result form of dismissProgress shows its message through
 * showProgress, takes the box out of the map at once and closes it on the main thread after
 * RESULT_SHOW_MS, so a showProgress during that delay opens a separate box. Nothing is shown or
 * dismissed for an activity that is finishing.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small modal progress box with a message. One box per context: showProgress opens it,
 * dismissProgress closes it, optionally showing a result message for a moment first.
 */
public class ProgressHUD extends Dialog {

    public interface OnProgressDismissListener {
        void onProgressDismiss(ProgressHUD progressHUD);
    }

    /**
     * Delay in milliseconds between showing a result message and closing the box.
     */
    private static final long RESULT_SHOW_MS = 1500;
    /**
     * Keys are the contexts, and an entry disappears once its context is collected. A box
     * cancelled with back stays in the map until dismissProgress runs, so the next showProgress
     * shows that box again.
     */
    private static final Map<Context, ProgressHUD> HUDS = new WeakHashMap<Context, ProgressHUD>();

    private final ProgressBar mProgress;
    private final TextView mMessage;
    /**
     * Kept so the delayed close can check whether this context is finishing.
     */
    private final Context mOwner;

    private ProgressHUD(Context context) {
        super(context);
        mOwner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are given in dp and scaled by density: at density 2 the padding is 32 px and the
        // minimum width 240 px.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (120 * d));
        int pad = (int) (16 * d);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The colour has alpha 0xCC, so whatever is behind the box shows through.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * d);
        box.setBackground(bg);
        mProgress = new ProgressBar(context);
        box.addView(mProgress);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(0, (int) (8 * d), 0, 0);
        box.addView(mMessage);
        setContentView(box);
        if (getWindow() != null) {
            // The window's own background is made transparent so that only the rounded box is
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    private void setMessage(CharSequence msg) {
        mMessage.setText(msg);
        // A null or empty message hides the text view, which leaves only the spinner.
        mMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    public static ProgressHUD showProgress(Context context, int resId) {
        return showProgress(context, context.getString(resId), true);
    }

    public static ProgressHUD showProgress(Context context, CharSequence message) {
        return showProgress(context, message, true);
    }

    public static ProgressHUD showProgress(Context context, int resId, boolean cancelable) {
        return showProgress(context, context.getString(resId), cancelable);
    }

    public static ProgressHUD showProgress(Context context, CharSequence message, boolean cancelable) {
        // Returns null and creates nothing when there is no context or the activity is finishing,
        // so callers must allow for a null result.
        if (context == null || isFinishing(context)) {
            return null;
        }
        ProgressHUD hud = HUDS.get(context);
        if (hud == null) {
            hud = new ProgressHUD(context);
            HUDS.put(context, hud);
        }
        // Every call resets the spinner, the message and the cancelable flag, so a reused box
        // shows only what this call asked for.
        hud.mProgress.setVisibility(View.VISIBLE);
        hud.setMessage(message);
        hud.setCancelable(cancelable);
        if (!hud.isShowing()) {
            hud.show();
        }
        return hud;
    }

    /** Closes the box of this context at once. */
    public static void dismissProgress(Context context) {
        // The box is removed first, so the map never keeps a box that was asked to close, even
        // when dismiss is skipped because the activity is finishing.
        ProgressHUD hud = context == null ? null : HUDS.remove(context);
        if (hud != null && hud.isShowing() && !isFinishing(context)) {
            hud.dismiss();
        }
    }

    public static void dismissProgress(Context context, boolean success, int resId) {
        dismissProgress(context, success, context.getString(resId), null);
    }

    public static void dismissProgress(Context context, boolean success, CharSequence message) {
        dismissProgress(context, success, message, null);
    }

    public static void dismissProgress(Context context, boolean success, int resId,
                                       OnProgressDismissListener listener) {
        dismissProgress(context, success, context.getString(resId), listener);
    }

    /**
     * Shows the result message (without the spinner) for a moment, then closes the box and
     * calls the listener. success only marks the message with a tick or a cross.
     */
    public static void dismissProgress(Context context, boolean success, CharSequence message,
                                       final OnProgressDismissListener listener) {
        if (context == null || isFinishing(context)) {
            return;
        }
        // Reuses the open box of this context or opens a new one. A null message leaves just the
        // mark and a space.
        final ProgressHUD hud = showProgress(context, (success ? "\u2714 " : "\u2716 ")
                + (message == null ? "" : message), true);
        if (hud == null) {
            return;
        }
        // Taken out of the map before the delay, so neither dismissProgress(context) nor a new
        // showProgress reaches this box while it counts down.
        HUDS.remove(context);
        hud.mProgress.setVisibility(View.GONE);
        // Posted to the main looper, so the delayed close runs on the UI thread whichever thread
        // called. The listener runs after the delay whether or not the box was still showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hud.isShowing() && !isFinishing(hud.mOwner)) {
                    hud.dismiss();
                }
                if (listener != null) {
                    listener.onProgressDismiss(hud);
                }
            }
        }, RESULT_SHOW_MS);
    }

    private static boolean isFinishing(Context context) {
        // Only an Activity can be finishing; any other context always counts as live.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}

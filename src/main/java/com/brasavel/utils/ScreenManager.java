/*
 * Holds one static wake lock and one keyguard lock so an incoming call can turn the screen on over
 * the lock screen; lightUpScreen takes both and releaseScreen gives both back. Both methods
 * synchronize on the class, and lightUpScreen releases first, so repeated calls never stack locks.
 */
package com.brasavel.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen and lifts the keyguard for an incoming call until releaseScreen is called.
 */
public class ScreenManager {
    /** The wake lock ends by itself after this long even if never released. */
    private static final long MAX_WAKE_MS = 60 * 1000L;
    /**
     * Static, so one lock pair exists per process; releaseScreen nulls both, so a second release
     * does nothing.
     */
    private static PowerManager.WakeLock sWakeLock;
    private static KeyguardManager.KeyguardLock sKeyguardLock;

    private ScreenManager() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void lightUpScreen(Context context) {
        Context app = context.getApplicationContext();
        releaseScreen();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // A bright screen lock with ACQUIRE_CAUSES_WAKEUP turns the display on rather than
            // only keeping it on.
            sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:incoming_call");
            // The timeout frees the lock after a minute even if releaseScreen is never called.
            sWakeLock.acquire(MAX_WAKE_MS);
        }
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            sKeyguardLock = km.newKeyguardLock("app:incoming_call");
            // releaseScreen calls reenableKeyguard to restore the lock screen.
            sKeyguardLock.disableKeyguard();
        }
    }

    @SuppressWarnings("deprecation")
    public static synchronized void releaseScreen() {
        if (sWakeLock != null) {
            // After the timeout the lock is no longer held, and releasing it then would throw,
            // hence the isHeld check.
            if (sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = null;
        }
        if (sKeyguardLock != null) {
            sKeyguardLock.reenableKeyguard();
            sKeyguardLock = null;
        }
    }
}

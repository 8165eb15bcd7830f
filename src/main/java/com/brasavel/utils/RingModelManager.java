/*
 * Process-wide singleton that owns one looping MediaPlayer and one Vibrator reference.
 * starPlayMusic chooses between them from the ringer mode, and stopRingtone and stopViberate end
 * them. All public methods synchronize on the instance, so starting and stopping from different
 * threads cannot interleave. Callers stop both, since starPlayMusic does not report which one it
 * started.
 */
package com.brasavel.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

/**
 * Rings for an incoming video call the way the phone's ringer mode asks: normal mode plays the
 * default ringtone in a loop, vibrate mode vibrates in a loop, silent mode does neither.
 */
public class RingModelManager {
    private static final String TAG = "RingModelManager";
    /**
     * No delay, vibrate 1 s, pause 1 s; vibrate(pattern, 0) repeats it from index 0.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};
    private static RingModelManager instance;

    private MediaPlayer mPlayer;
    private Vibrator mVibrator;

    private RingModelManager() {
    }

    public static synchronized RingModelManager getInstance() {
        if (instance == null) {
            instance = new RingModelManager();
        }
        return instance;
    }

    public synchronized void starPlayMusic(Context context) {
        // The application context keeps the player and system services from holding on to an
        // Activity.
        Context app = context.getApplicationContext();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the phone is treated as in normal mode and rings.
        int mode = am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            playRingtone(app);
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            mVibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                // Repeat index 0 loops until stopViberate calls cancel.
                mVibrator.vibrate(VIBRATE_PATTERN, 0);
            }
        }
    }

    private void playRingtone(Context context) {
        // Releases any earlier player so a second call does not leave two ringtones playing.
        stopRingtone();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // No default ringtone means no sound at all.
        if (uri == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(context, uri);
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            mPlayer.setLooping(true);
            // prepare is synchronous and must complete before start.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "ringtone failed", e);
            // Releases a half-set-up player so mPlayer is null again after a failure.
            stopRingtone();
        }
    }

    public synchronized void stopRingtone() {
        if (mPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states; it is ignored so
                // release still runs.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public synchronized void stopViberate() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}

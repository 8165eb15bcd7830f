/*
 * startRecord makes one MediaRecorder and reuses it: stopRecord and reset return it to idle
 * between clips, and release frees it. A session id, raised on each start, tags every state
 * callback, so a listener can match stop and error events to the clip that caused them. A handler
 * task re-posts itself to poll the amplitude for as long as mRecording is true. getAmrDuration is
 * a static helper that counts frames in a finished file without touching the recorder.
 */
package com.brasavel.capsule.ui.chat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Records voice clips in AMR-NB, one new file per startRecord inside the given folder. The
 * listener hears state 1 when recording starts, 0 when it stops, -1 when it fails, and the mic
 * level about every 100 ms while recording. Use it from the main thread.
 */
public class AmrRecorder implements MediaRecorder.OnErrorListener {

    public interface RecordListener {
        /**
         * sessionId lets a listener ignore events from an earlier clip, since each startRecord
         * raises it by one.
         */
        void onRecordStateChanged(int sessionId, int state);

        /** Level from 0 (quiet) to about 25 (loud). */
        void onRecordMicStatusUpdate(int volume);
    }

    /** Names a file after the time, e.g. 20240131154502123 (yyyyMMddHHmmssSSS). */
    public static class DefaultAmrNameGenerator {
        /**
         * A new SimpleDateFormat per call, because that class keeps mutable state; two starts in
         * the same millisecond get the same name.
         */
        public String generateName(long time) {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
        }
    }

    /**
     * Magic line every AMR-NB file begins with; getAmrDuration compares it byte by byte.
     */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /** Payload bytes of an AMR-NB frame by mode (from the frame header), header byte excluded. */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private final String mDir;
    private final RecordListener mListener;
    /**
     * Bound to the main looper, so mMicTask always runs there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;
    private String mRecordPath;
    private boolean mRecording;
    /**
     * Raised on every startRecord, failed attempts included.
     */
    private int mSessionId;

    private final Runnable mMicTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once stop, reset or onError has cleared the flag, even if one post was
            // already queued.
            if (!mRecording) {
                return;
            }
            int amp = mRecorder.getMaxAmplitude();
            // About 40-90 dB mapped to 0-25.
            int db = amp > 0 ? (int) (20 * Math.log10(amp)) : 0;
            // Example: amp 10000 gives db 80 and (80-40)/2 = 20; amp 50 gives db 33, so (33-40)/2
            // = -3, clamped to 0; amp 32767 gives db 90 and level 25.
            mListener.onRecordMicStatusUpdate(Math.max(0, (db - 40) / 2));
            // Reschedules itself; only removeCallbacks in stopRecord, reset and onError, or the
            // flag check, ends the chain.
            mHandler.postDelayed(this, 100);
        }
    };

    public AmrRecorder(String dir, RecordListener listener) {
        mDir = dir;
        mListener = listener;
    }

    /** Drops any clip in progress and forgets the last path. */
    public void reset() {
        // Removed first so no amplitude poll runs against a recorder being reset.
        mHandler.removeCallbacks(mMicTask);
        if (mRecording) {
            mRecording = false;
            try {
                // stop throws when no valid audio was captured; the clip is being dropped either
                // way.
                mRecorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        if (mRecorder != null) {
            // Back to idle so startRecord can configure it again; the instance itself is kept.
            mRecorder.reset();
        }
        mRecordPath = null;
    }

    public void startRecord() {
        // Raised before anything can fail, so a -1 from this attempt carries its own id.
        mSessionId++;
        File dir = new File(mDir);
        dir.mkdirs();
        File file = new File(dir, new DefaultAmrNameGenerator().generateName(System.currentTimeMillis()) + ".amr");
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        try {
            // Source, format, encoder and output file are set in the order MediaRecorder's state
            // machine requires before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // On any failure the recorder returns to idle and the file is removed, so
            // getRecordPath gives null and nothing stays on disk.
            mRecorder.reset();
            file.delete();
            mRecordPath = null;
            mListener.onRecordStateChanged(mSessionId, -1);
            return;
        }
        // Path and flag are set only after start succeeds; the mic task then runs on the next pass
        // of the main loop.
        mRecordPath = file.getAbsolutePath();
        mRecording = true;
        mListener.onRecordStateChanged(mSessionId, 1);
        mHandler.post(mMicTask);
    }

    /** Path of the current or last clip, or null if recording failed or never started. */
    public String getRecordPath() {
        return mRecordPath;
    }

    public void stopRecord() {
        mHandler.removeCallbacks(mMicTask);
        if (mRecording) {
            mRecording = false;
            try {
                mRecorder.stop();
            } catch (RuntimeException ignored) {
                // Stopping right after start leaves no audio; the caller drops such short clips.
            }
            // A reset without release keeps the instance for the next startRecord.
            mRecorder.reset();
        }
        // State 0 is sent even when nothing was recording, e.g. after a failed start or an error;
        // mRecordPath is kept so the caller can read the finished clip.
        mListener.onRecordStateChanged(mSessionId, 0);
    }

    public void release() {
        // reset stops any clip and the mic task first; release then frees the native recorder, and
        // a later startRecord builds a new one.
        reset();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The clip is abandoned: polling stops, the path is cleared and -1 is reported with the
        // current session id.
        mHandler.removeCallbacks(mMicTask);
        mRecording = false;
        mr.reset();
        mRecordPath = null;
        mListener.onRecordStateChanged(mSessionId, -1);
    }

    /**
     * Length in ms of an AMR-NB file (20 ms per frame), walking the frame headers. 0 for a missing
     * file or one without the "#!AMR\n" header.
     */
    public static long getAmrDuration(File file) throws IOException {
        if (file == null || !file.exists()) {
            return 0;
        }
        // The whole file is read into memory at once.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully throws EOFException if fewer bytes arrive than the length read above;
            // close runs either way.
            in.readFully(data);
        } finally {
            in.close();
        }
        // Files shorter than the header, or starting with anything else, count as not AMR.
        if (data.length < AMR_HEADER.length
                || !Arrays.equals(AMR_HEADER, Arrays.copyOf(data, AMR_HEADER.length))) {
            return 0;
        }
        long frames = 0;
        int pos = AMR_HEADER.length;
        // Each step skips one header byte plus the payload size for bits 3-6 of that byte, e.g.
        // byte 0x3C gives (0x3C >> 3) & 0x0F = 7, so pos advances by 1 + FRAME_SIZES[7] = 32.
        while (pos < data.length) {
            pos += 1 + FRAME_SIZES[(data[pos] >> 3) & 0x0F];
            // A last frame cut short is not counted, so a truncated file still yields the whole
            // frames before it.
            if (pos > data.length) {
                break;
            }
            frames++;
        }
        // Example: 250 whole frames give 5000 ms.
        return frames * 20;
    }
}

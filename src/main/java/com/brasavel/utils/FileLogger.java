/*
 * Logs errors to logcat and appends the same line, prefixed with a timestamp, to a file in the
 * app's files directory. Both e overloads go through append, which is synchronized so lines from
 * different threads do not interleave in the file.
 */
package com.brasavel.utils;

import android.util.Log;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log that also appends each line, time-stamped, to files/app.log in the app's private
 * storage. Static helpers only.
 */
public class FileLogger {
    private static final String TAG = "FileLogger";
    private static final String FILE_NAME = "app.log";

    private FileLogger() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        append(msg, null);
    }

    public static void e(String tag, Throwable t) {
        // The tag doubles as the file message; the logcat message itself is empty.
        Log.e(tag, "", t);
        append(tag, t);
    }

    private static synchronized void append(String msg, Throwable t) {
        // Until App.appContext is set, messages go only to logcat.
        if (App.appContext == null) {
            return;
        }
        File file = new File(App.appContext.getFilesDir(), FILE_NAME);
        PrintWriter writer = null;
        try {
            // true opens the file in append mode, so every call adds to it and nothing here trims
            // it.
            writer = new PrintWriter(new FileWriter(file, true));
            // A new SimpleDateFormat each call, because that class is not thread-safe to share.
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg);
            if (t != null) {
                t.printStackTrace(writer);
            }
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

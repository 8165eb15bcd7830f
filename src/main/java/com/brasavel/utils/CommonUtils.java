/*
 * Stateless static helpers for pixel conversion, date parsing and formatting, validation, version
 * lookup, ringer state and opening the SMS app.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.brasavel.capsule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Date formatting, unit conversion, app version and small system helpers. Static helpers only.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Matches a local part of word characters, dots, plus or minus signs, then "@", then a domain
     * with at least one dot.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");

    private CommonUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 45 dp at density 1.5 gives 67.5 +
        // 0.5 = 68.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String time2Date(long time, String pattern) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd" of the given day. */
    public static String getNowDateYMD(Date date) {
        return date2String(date, "yyyy-MM-dd");
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" string; null or unparsable gives 0. */
    public static long getDateLong(String date) {
        if (date == null) {
            return 0;
        }
        try {
            // Parsed in the device's default locale and time zone.
            return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Today gives "today HH:mm", yesterday "yesterday HH:mm", older times "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(Context context, long time) {
        // Midnight today in local time is the boundary for "today"; future times also count as
        // today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long todayStart = day.getTimeInMillis();
        if (time >= todayStart) {
            return context.getString(R.string.today) + " " + time2Date(time, "HH:mm");
        }
        // Subtracts 24 hours from today's midnight. For example, 23:30 yesterday falls in this
        // range.
        if (time >= todayStart - 24L * 60 * 60 * 1000) {
            return context.getString(R.string.yesterday) + " " + time2Date(time, "HH:mm");
        }
        return time2Date(time, "yyyy-MM-dd HH:mm");
    }

    /** Shows a "yyyy-MM-dd HH:mm:ss" date the way formatDate does; unparsable text is shown as is. */
    public static void setTextView(TextView tv, String date, Context context) {
        long time = getDateLong(date);
        // A 0 from getDateLong means null or unparsable, so the raw text is shown, or "" for null.
        tv.setText(time == 0 ? (date == null ? "" : date) : formatDate(context, time));
    }

    /** A 6-digit random code. */
    public static String getRandomCode() {
        // nextInt gives 0 to 999999, padded to six digits. For example, 42 becomes "000042".
        return String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    }

    /** Id of the resource named name + index, e.g. "welPageTitle" and 1 give welPageTitle1. */
    public static int getRecourseId(Context context, String name, String type, int index) {
        // getIdentifier returns 0 when no resource has that name.
        return context.getResources().getIdentifier(name + index, type, context.getPackageName());
    }

    /** The app's versionCode, 0 if unknown. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's versionCode, used to show the guide pages once per version. */
    public static int getVersion(Context context) {
        return getVersionCode(context);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** True when s is non-empty and all ASCII digits. */
    public static boolean isNumeric(String s) {
        return s != null && DIGITS.matcher(s).matches();
    }

    /** True when the ringer is in silent or vibrate mode. */
    public static boolean isPhoneMute(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as not muted.
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** The server stores "@" in account names as "$": "a@b.com" becomes "a$b.com". */
    public static String respaceAtoJ(String s) {
        return s == null ? null : s.replace("@", "$");
    }

    /** Reverse of respaceAtoJ: "$" back to "@". */
    public static String respaceJtoA(String s) {
        return s == null ? null : s.replace("$", "@");
    }

    /**
     * Opens the system SMS app with the number and body filled in; the user sends it. The channel
     * and purpose are only logged.
     */
    public static void sendSmsBySystemApp(Context context, String phone, String body, String channel, String purpose) {
        Log.i(TAG, "sms " + purpose + " channel " + channel);
        // A null phone gives an empty smsto address, so the user fills in the number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", body);
        if (!(context instanceof Activity)) {
            // A non-activity context needs a new task to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no SMS app", e);
        }
    }
}

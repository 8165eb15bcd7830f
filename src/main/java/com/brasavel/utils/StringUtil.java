/*
 * Null-tolerant string checks and conversions: isEmpty and isValid differ in how they treat blank
 * and "null" text, and the to* methods turn any object into a number, giving the caller's default
 * instead of throwing.
 */
package com.brasavel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and lenient number parsing. Static helpers only.
 */
public class StringUtil {
    /** 15-digit IMEI, or a 6 to 16 character letter/digit bind code. */
    private static final Pattern IMEI_OR_BIND_CODE = Pattern.compile("^(\\d{15}|[0-9a-zA-Z]{6,16})$");
    /**
     * \s* also matches empty text, so replaceAll strips every whitespace run; the tab and
     * line-break alternatives are already covered by \s.
     */
    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** False for null, blank text and the literal "null". */
    public static boolean isValid(String s) {
        // e.g. "  ", "NULL" and " null " are invalid, while "0" is valid.
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isIMEIOrBindCode(String s) {
        // Trimmed first, so surrounding spaces are allowed; a 15-digit string matches as an IMEI,
        // and a 14-digit one still matches as a bind code.
        return s != null && IMEI_OR_BIND_CODE.matcher(s.trim()).matches();
    }

    /** Removes spaces, tabs and line breaks. Null gives "". */
    public static String replaceBlank(String s) {
        if (s == null) {
            return "";
        }
        return BLANK.matcher(s).replaceAll("");
    }

    /** Numbers convert directly; other values are parsed from their trimmed text. */
    public static int toInt(Object o, int def) {
        if (o instanceof Number) {
            // Narrowing truncates, so 3.9 gives 3, and a Long outside the int range wraps.
            return ((Number) o).intValue();
        }
        try {
            // A null object becomes the text "null", which fails parsing and gives def; "3.5" also
            // fails and gives def.
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Numbers convert directly; other values are parsed from their trimmed text. */
    public static long toLong(Object o, long def) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double toDouble(Object o, double def) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // Unlike the int and long parsers, this accepts decimals and exponents; e.g. "1e3"
            // gives 1000.0.
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The current time in the given pattern. */
    public static String getFormatDate(String pattern) {
        return getFormatDate(System.currentTimeMillis(), pattern);
    }

    public static String getFormatDate(long time, String pattern) {
        // Uses the device locale, so month names and digits can differ between devices; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

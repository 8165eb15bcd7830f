/*
 * Two separate checks on text: containsEmoji scans code points against fixed Unicode ranges, and
 * isWherecomEmoji matches the app's own comma-terminated codes with a regex.
 */
package com.brasavel.utils;

import java.util.regex.Pattern;

/**
 * Emoji checks. The app's own emoji travel as text codes "1xx," (e.g. "101,105,"); system emoji
 * are Unicode symbols, which watches cannot show.
 */
public class EmojiFilter {
    /**
     * Anchored and repeated, so "101," and "101,105," match, while "101", "99," and "101,x" do
     * not.
     */
    private static final Pattern APP_EMOJI = Pattern.compile("^(1\\d\\d,)+$");

    private EmojiFilter() {
    }

    /** True when the text has at least one Unicode emoji character. */
    public static boolean containsEmoji(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            // Steps by code point so characters stored as surrogate pairs are checked as one
            // value.
            int cp = s.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** True when the text is only the app's emoji codes, each followed by a comma. */
    public static boolean isWherecomEmoji(String s) {
        return s != null && APP_EMOJI.matcher(s).matches();
    }

    /**
     * The ranges are broad, so some ordinary symbols count as emoji too and are rejected by the
     * edit filter.
     */
    static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // pictographs, emoticons, transport, flags
                || (cp >= 0x2600 && cp <= 0x27BF)  // misc symbols, dingbats
                || (cp >= 0x2300 && cp <= 0x23FF)  // misc technical (watch, hourglass)
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows, stars
                || (cp >= 0xFE00 && cp <= 0xFE0F)  // variation selectors
                || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
    }
}

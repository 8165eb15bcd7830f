/*
 * Installs input filters on an EditText that reject any chunk of input containing an emoji, as
 * detected by EmojiFilter.containsEmoji.
 */
package com.brasavel.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Input limits for edit fields. Static helpers only.
 */
public class EditTextUtils {
    /** Drops typed or pasted text that contains emoji. */
    private static final InputFilter NO_EMOJI = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the whole inserted chunk, not only the emoji; null keeps the
            // input unchanged.
            return EmojiFilter.containsEmoji(source.subSequence(start, end).toString()) ? "" : null;
        }
    };

    private EditTextUtils() {
    }

    /** Blocks emoji and keeps the field's other filters, such as a maxLength from the layout. */
    public static void limitInput(EditText editText) {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        filters.add(NO_EMOJI);
        for (InputFilter f : editText.getFilters()) {
            // Skipping the shared instance keeps repeated calls from adding the emoji filter
            // twice.
            if (f != NO_EMOJI) {
                filters.add(f);
            }
        }
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /** Blocks emoji and limits the text to maxLength characters. */
    public static void limitInput(EditText editText, int maxLength) {
        // Replaces every existing filter, including any length limit from the layout.
        editText.setFilters(new InputFilter[]{NO_EMOJI, new InputFilter.LengthFilter(maxLength)});
    }
}

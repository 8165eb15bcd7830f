/*
 * Builds a single-field input dialog from a Builder. The setters only store values, and create()
 * passes the builder to the private constructor, which reads its fields once to set up the title,
 * the field and the two buttons. Input goes through a regex filter and, when a positive max length
 * is set, a length filter. Button listeners read or replace the text through getCurrentText and
 * setCurrentText.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, one text field and two buttons. The buttons only call their listeners;
 * the listeners decide when to close the dialog.
 */
public class TextEditDialog extends Dialog {

    private final EditText mEdit;

    private TextEditDialog(Context context, final Builder b) {
        super(context);
        LinearLayout box = DialogViews.box(context);
        TextView title = DialogViews.text(context, b.title, 17, 0xFF333333);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title);
        mEdit = new EditText(context);
        mEdit.setText(b.defaultText);
        // 0 stands for no hint, as 0 is never a valid resource id.
        if (b.hint != 0) {
            mEdit.setHint(b.hint);
        }
        mEdit.setInputType(b.inputType);
        mEdit.setGravity(b.gravity);
        mEdit.setSingleLine(true);
        mEdit.setFilters(b.filters());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int m = DialogViews.dp(context, 16);
        lp.setMargins(m, 0, m, 0);
        box.addView(mEdit, lp);
        box.addView(DialogViews.row(context,
                DialogViews.button(context, b.negativeText, click(b.negative, BUTTON_NEGATIVE)),
                DialogViews.button(context, b.positiveText, click(b.positive, BUTTON_POSITIVE))));
        DialogViews.setup(this, box);
    }

    /**
     * Turns a DialogInterface listener into a view click that passes this dialog and
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. Without a listener the click just dismisses the dialog.
     * With one, the dialog stays open until the listener closes it.
     */
    private View.OnClickListener click(final DialogInterface.OnClickListener l, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(TextEditDialog.this, which);
                } else {
                    dismiss();
                }
            }
        };
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public String getCurrentText() {
        return mEdit.getText().toString();
    }

    public void setCurrentText(String text) {
        mEdit.setText(text);
        // Moves the cursor to the end so that typing continues after the new text.
        mEdit.setSelection(mEdit.getText().length());
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence defaultText;
        private int hint;
        private String limitRegex;
        private int maxLength;
        /**
         * Defaults: plain text input, aligned to the start.
         */
        private int inputType = android.text.InputType.TYPE_CLASS_TEXT;
        private int gravity = android.view.Gravity.START;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDefaultText(CharSequence text) {
            this.defaultText = text;
            return this;
        }

        public Builder setHintText(int resId) {
            this.hint = resId;
            return this;
        }

        /** Characters matching this regex are dropped from the input. */
        public Builder setLimit(String regex) {
            this.limitRegex = regex;
            return this;
        }

        public Builder setMaxlength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener l) {
            // Resolved at once with getText, so styled resource text keeps its spans.
            this.positiveText = context.getText(textRes);
            this.positive = l;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener l) {
            this.negativeText = context.getText(textRes);
            this.negative = l;
            return this;
        }

        public TextEditDialog create() {
            return new TextEditDialog(context, this);
        }

        /**
         * Builds a new filter array on each call. The limit filter reads limitRegex when input
         * arrives, so a later setLimit on this builder still applies; maxLength is taken when this
         * method runs.
         */
        InputFilter[] filters() {
            InputFilter limit = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                           int dstart, int dend) {
                    if (limitRegex == null) {
                        return null;
                    }
                    // Only the inserted range is checked. Pasting "a1b2" with the regex "[^0-9]"
                    // keeps "12", which replaces the insertion; returning null keeps the insertion
                    // as typed.
                    String s = source.subSequence(start, end).toString();
                    String kept = s.replaceAll(limitRegex, "");
                    return kept.equals(s) ? null : kept;
                }
            };
            if (maxLength > 0) {
                // The limit filter runs first, so the length limit counts only the characters that
                // survive it.
                return new InputFilter[]{limit, new InputFilter.LengthFilter(maxLength)};
            }
            return new InputFilter[]{limit};
        }
    }
}

/*
 * Lays out an EditText that fills the free width and a hidden Button in one horizontal row. The
 * constructor reads three layout attributes and applies them to the field. The wrappers below pass
 * text, listeners and enabled state through to the field, and the button is visible only while a
 * click listener is set.
 */
package com.brasavel.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brasavel.capsule.R;

/**
 * A text field with an optional button on its right (e.g. "get verification code"). The field
 * takes android:hint, android:inputType and android:maxLength from the layout; the button is
 * shown once a right-view click listener is set.
 */
public class CommonEditText extends LinearLayout {

    /** Text watcher for the inner field. */
    public interface CommonTextWatcher extends TextWatcher {
    }

    public interface OnCommonRightViewClickListener {
        void onClick(View v);
    }

    public interface OnCommonEditTextKeyListener extends View.OnKeyListener {
    }

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.maxLength,
            android.R.attr.inputType};

    private final EditText mEditText;
    private final Button mRightButton;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // Removing the field's own background lets the container's background show.
        mEditText.setBackground(null);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // TypedArray indices follow ATTRS: 0 is hint, 1 is maxLength and 2 is inputType.
        mEditText.setHint(a.getText(0));
        int maxLength = a.getInt(1, -1);
        // A missing or non-positive maxLength leaves the field without a length filter.
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Without the attribute, the EditText keeps its default input type.
        if (a.hasValue(2)) {
            mEditText.setInputType(a.getInt(2, 0));
        }
        // The TypedArray must not be read after recycle.
        a.recycle();
        // Width 0 with weight 1 gives the field all the width the button leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightButton = new Button(context);
        mRightButton.setText(R.string.get_verification_code);
        mRightButton.setAllCaps(false);
        mRightButton.setVisibility(GONE);
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
        // The cursor moves to the end of the new text; a null text leaves the selection alone.
        if (text != null) {
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    public void addTextChangedListener(CommonTextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setOnKeyListener(OnCommonEditTextKeyListener listener) {
        mEditText.setOnKeyListener(listener);
    }

    public void setOnRightViewClickListener(final OnCommonRightViewClickListener listener) {
        // A null listener hides the button again and clears its click handler.
        mRightButton.setVisibility(listener == null ? GONE : VISIBLE);
        mRightButton.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A ViewGroup does not pass setEnabled to its children, so the field is switched by hand;
        // the right button keeps its own state.
        mEditText.setEnabled(enabled);
    }
}

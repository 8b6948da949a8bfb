package com.pellezo.card.activity.invoice;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows an account number in groups of four, e.g. "6222020200001234" as "6222 0202 0000 1234",
 * while it is typed. The cursor stays behind the same digit.
 */
public class NumSpaceTextWatcher implements TextWatcher {
    private final EditText mEditText;
    private boolean mIsFormatting;

    public NumSpaceTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsFormatting) {
            return;
        }
        String text = s.toString();
        int cursor = mEditText.getSelectionEnd();
        // Counts the characters other than spaces in front of the cursor, to put it back behind
        // the same one.
        int before = 0;
        for (int i = 0; i < cursor && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                before++;
            }
        }
        String plain = text.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(plain.charAt(i));
            if (i < before) {
                newCursor = formatted.length();
            }
        }
        if (formatted.toString().equals(text)) {
            return;
        }
        mIsFormatting = true;
        s.replace(0, s.length(), formatted);
        mIsFormatting = false;
        mEditText.setSelection(Math.min(newCursor, mEditText.getText().length()));
    }
}

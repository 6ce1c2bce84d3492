/*
 * A TextWatcher that scans the finished text one code point at a time and deletes each one that
 * isEmoji accepts; the other two hooks do nothing.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Removes emoji from a text field as they are typed or pasted.
 */
public class FilterEmojiTextWatcher implements TextWatcher {

    protected final Context context;

    public FilterEmojiTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int i = 0;
        // The length is read again each round because deletions shorten the text; each delete also
        // makes the field call this watcher again, and that nested pass works on the shortened
        // text.
        while (i < s.length()) {
            int codePoint = Character.codePointAt(s, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // i is not advanced after a delete, so the code point that moved into place is
                // checked next: in "a😀b" the two-char emoji at 1 is removed and b is then checked
                // at 1.
                s.delete(i, i + length);
            } else {
                i += length;
            }
        }
    }

    private static boolean isEmoji(int codePoint) {
        // 0x200D and 0xFE0F are the zero-width joiner and the emoji presentation selector, removed
        // so no joining pieces stay behind.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x200D || codePoint == 0xFE0F;
    }
}

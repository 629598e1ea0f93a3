/*
 * Input filter that blocks an inserted single space and any insertion InputValidator.isValidInput
 * rejects, returning an empty string; accepted text passes through unchanged.
 */
package com.wellevex.platform.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.wellevex.platform.util.InputValidator;

public class ValidCharsInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (" ".contentEquals(source)) return "";
        if (!InputValidator.isValidInput(String.valueOf(source.toString()))) return "";
        return source;
    }
}

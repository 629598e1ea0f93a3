/*
 * Input filter that drops any edit inserting exactly one space and passes all other text through.
 */
package com.wellevex.platform.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class SpaceInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (" ".contentEquals(source)) return "";
        return source;
    }
}

/*
 * Checks that text is non-empty and matches Android's email address pattern in full.
 */
package com.wellevex.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class TextCheckUtils {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

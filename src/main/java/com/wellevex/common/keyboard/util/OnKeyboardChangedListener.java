/*
 * Callback for keyboard visibility changes, with window and keyboard sizes.
 */
package com.wellevex.common.keyboard.util;

public interface OnKeyboardChangedListener {
    void onChange(boolean visible, int windowBottom, int windowHeight, int keyboardHeight);
}

package com.wellevex.platform.util;

/**
 * 输入字符校验
 */
public abstract class InputValidator {

    /**
     * Valid input holds printable ASCII only (letters, digits, punctuation and spaces).
     */
    public static boolean isValidInput(String input) {
        return input.matches("[\\x20-\\x7E]*");
    }
}

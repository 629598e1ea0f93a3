package com.wellevex.platform.util;

/**
 * 密码规则
 */
public abstract class PasswordUtils {

    /**
     * A password is complex enough when it holds an upper-case letter, a lower-case letter and a
     * special character (neither letter nor digit).
     */
    public static boolean isComplexEnough(String password) {
        boolean upper = false, lower = false, special = false;
        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isLowerCase(c)) {
                lower = true;
            } else if (!Character.isDigit(c)) {
                special = true;
            }
        }
        return upper && lower && special;
    }
}

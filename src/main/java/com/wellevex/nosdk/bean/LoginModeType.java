/*
 * Enumerates the two login modes, each pairing a numeric code with a display label that toString
 * returns.
 */
package com.wellevex.nosdk.bean;

public enum LoginModeType {
    PLATFORM_LOGIN_MODE(0, "渠道登录模式"),
    GUEST_AUTO_LOGIN_MODE(1, "游客登录模式");

    private int code;
    private String label;

    LoginModeType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Maps 0 and 1 to their modes and returns null for any other code, so callers must check the
     * result.
     */
    public static LoginModeType fromCode(int giftCode) {
        switch (giftCode) {
            case 0:
                return PLATFORM_LOGIN_MODE;
            case 1:
                return GUEST_AUTO_LOGIN_MODE;
            default:
                return null;
        }
    }
}

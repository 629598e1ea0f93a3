/*
 * Maps server error codes to localized messages from string resources, and falls back to the
 * caller's message for any code not listed.
 */
package com.wellevex.platform.util;

import com.wellevex.platform.R;

public abstract class ErrorMessages {

    /**
     * 根据错误码获取本地的错误信息
     *
     * @param errorCode    错误码
     * @param defaultMsg   在没有找到本地错误描述时，返回的默认描述(一般是server返回的错误描述)
     */
    public static String getErrorMessage(int errorCode, String defaultMsg) {
        // Only the five codes below have local texts; for example 220 yields the
        // wellevex_verify_code_fail string, while an unlisted code such as 500 returns defaultMsg
        // unchanged, even when it is null.
        switch (errorCode) {
            case 213:
                return ResourceProvider.getInstance().getString(R.string.wellevex_account_not_exist);
            case 214:
                return ResourceProvider.getInstance().getString(R.string.wellevex_account_or_password_error);
            case 220:
                return ResourceProvider.getInstance().getString(R.string.wellevex_verify_code_fail);
            case 212:
                return ResourceProvider.getInstance().getString(R.string.wellevex_the_email_had_registered_tips);
            case 232:
                return ResourceProvider.getInstance().getString(R.string.wellevex_reset_fail_can_not_use_old_password);
            default:
                return defaultMsg;
        }
    }
}

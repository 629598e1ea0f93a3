/*
 * Maps numeric error codes to fixed Chinese messages, with several codes sharing one text.
 */
package com.wellevex.nosdk.constants;

public class ErrorCodeMessages {

    public static String getErrorMessage(int errorCode, String defaultMessage) {
        switch (errorCode) {
            case 100000:
            case 100001:
                return "请检查GameID和GameKey是否正确！";
            case 200001:
            case 200002:
            case 200003:
                return "渠道验证token失败";
            case 300000:
            case 300001:
                return "创建订单失败";
            case 300003:
                return "商品不存在";
            // Any code not listed returns the caller's defaultMessage unchanged, null included.
            default:
                return defaultMessage;
        }
    }
}

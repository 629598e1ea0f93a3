/* Plain stand-in for Samsung IAP's HelperDefine (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ITEM_UNAVAILABLE = -1006;

    public enum OperationMode { OPERATION_MODE_TEST_FAILURE, OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST }
}

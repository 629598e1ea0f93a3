/* Plain stand-in for Samsung IAP's PurchaseVo (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends BaseVo {
    public PurchaseVo(String jsonString) {
        super(jsonString);
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam");
    }
}

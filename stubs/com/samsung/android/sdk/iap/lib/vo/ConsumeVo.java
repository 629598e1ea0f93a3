/* Plain stand-in for Samsung IAP's ConsumeVo (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo extends BaseVo {
    public ConsumeVo(String jsonString) {
        super(jsonString);
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public int getStatusCode() {
        return json.optInt("mStatusCode");
    }
}

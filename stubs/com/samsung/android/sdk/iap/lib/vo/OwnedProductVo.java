/* Plain stand-in for Samsung IAP's OwnedProductVo (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(String jsonString) {
        super(jsonString);
    }

    public boolean getIsConsumable() {
        return "Y".equals(json.optString("mConsumableYN"));
    }
}

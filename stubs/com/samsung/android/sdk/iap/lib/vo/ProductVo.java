/* Plain stand-in for Samsung IAP's ProductVo (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) {
        super(jsonString);
    }
}

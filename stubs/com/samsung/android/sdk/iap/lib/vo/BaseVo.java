/* Plain stand-in for Samsung IAP's BaseVo (part of the IapHelper stand-in). */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A value object read from the JSON the store hands back. */
public class BaseVo {
    private final String jsonString;
    final JSONObject json;

    public BaseVo(String jsonString) {
        this.jsonString = jsonString;
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public Double getItemPrice() {
        return json.optDouble("mItemPrice", 0);
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + jsonString;
    }
}

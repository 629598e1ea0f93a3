/*
 * Parses a product's details JSON into its id, price currency and price in micros, and keeps the
 * item type it was queried as; Inventory files each one under getSku.
 */
package com.netease.uno.googlepayutil;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the store describes it in JSON. */
public class SkuDetails {
    final String mItemType;
    final String mSku;
    final String mPriceCurrencyCode;
    final long mPriceAmountMicros;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPriceCurrencyCode = o.optString("price_currency_code");
        // A missing or non-numeric price gives 0; micros are millionths of the unit, so 1990000 is
        // 1.99.
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}

package com.netease.uno.googlepayutil;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play hands it over: its JSON, read here, and the signature of that JSON. */
public class Purchase {
    final String mItemType;
    final String mOriginalJson;
    final String mSignature;
    final String mSku;
    final String mToken;
    final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        // The payload given to launchPurchaseFlow travels as the purchase's obfuscated account id.
        mDeveloperPayload = o.optString("obfuscatedAccountId");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}

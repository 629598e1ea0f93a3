/* Plain stand-in for Play Billing's ConsumeResponseListener (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

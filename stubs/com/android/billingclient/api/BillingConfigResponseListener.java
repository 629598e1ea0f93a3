/* Plain stand-in for Play Billing's BillingConfigResponseListener (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}

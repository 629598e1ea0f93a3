/* Plain stand-in for Play Billing's BillingClientStateListener (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

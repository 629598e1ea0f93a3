/* Plain stand-in for Play Billing's PurchasesUpdatedListener (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

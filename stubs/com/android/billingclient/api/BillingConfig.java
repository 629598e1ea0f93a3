/* Plain stand-in for Play Billing's BillingConfig (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

/* Plain stand-in for Play Billing's ConsumeParams (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            p.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return p;
        }
    }
}

/* Plain stand-in for Play Billing's QueryPurchasesParams (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            p.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return p;
        }
    }
}

/* Plain stand-in for Play Billing's SkuDetailsParams (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            p.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            p.type = type;
            return this;
        }

        /**
         * No check is made here, whereas Play Billing's build throws when no type is set.
         */
        public SkuDetailsParams build() {
            return p;
        }
    }
}

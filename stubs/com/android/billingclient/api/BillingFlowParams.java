/* Plain stand-in for Play Billing's BillingFlowParams (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    String accountId;
    String profileId;
    List<ProductDetailsParams> productDetailsParams;
    SkuDetails skuDetails;
    String oldPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String id) {
            p.accountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            p.profileId = id;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            p.productDetailsParams = new ArrayList<>(list);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            p.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            // Only the old token is copied here and the replacement mode set on the params is
            // dropped, whereas Play Billing passes that mode on to the purchase flow.
            p.oldPurchaseToken = params.oldPurchaseToken;
            return this;
        }

        /**
         * This hands back the builder's own instance without any checks, whereas Play Billing's
         * build throws IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() {
            return p;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                p.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                p.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return p;
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        String oldPurchaseToken;
        int replacementMode;

        public interface ReplacementMode {
            int UNKNOWN_REPLACEMENT_MODE = 0, WITH_TIME_PRORATION = 1, CHARGE_PRORATED_PRICE = 2,
                    WITHOUT_PRORATION = 3, CHARGE_FULL_PRICE = 5, DEFERRED = 6;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SubscriptionUpdateParams p = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String token) {
                p.oldPurchaseToken = token;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int mode) {
                p.replacementMode = mode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return p;
            }
        }
    }
}

/* Plain stand-in for Play Billing's ProductDetails (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Product details read from the store JSON: one-time products carry one offer, subscriptions one
 * base plan (named after the product) with one infinitely recurring pricing phase.
 */
public final class ProductDetails {
    public interface RecurrenceMode { int INFINITE_RECURRING = 1, FINITE_RECURRING = 2, NON_RECURRING = 3; }

    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString=" + json + "}";
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }

    public final class SubscriptionOfferDetails {
        public String getBasePlanId() {
            return getProductId();
        }

        public String getOfferId() {
            return null;
        }

        /**
         * The token is made from the product ID instead of being read from the store JSON, as Play
         * Billing does.
         */
        public String getOfferToken() {
            return "offer:" + getProductId();
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }

        public String getBillingPeriod() {
            return json.optString("subscriptionPeriod");
        }

        public int getBillingCycleCount() {
            return 0;
        }

        /**
         * The mode is fixed here, whereas Play Billing reads each phase's recurrence, so trial or
         * introductory phases never appear in this stub.
         */
        public int getRecurrenceMode() {
            return RecurrenceMode.INFINITE_RECURRING;
        }
    }
}

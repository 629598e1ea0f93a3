/* Plain stand-in for Play Billing's QueryProductDetailsParams (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> products = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            p.products = new ArrayList<>(products);
            return this;
        }

        /**
         * This returns its own instance without any checks, whereas Play Billing's build throws
         * IllegalArgumentException on an empty product list.
         */
        public QueryProductDetailsParams build() {
            return p;
        }
    }

    public static final class Product {
        String productId;
        String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Product p = new Product();

            public Builder setProductId(String productId) {
                p.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                p.productType = productType;
                return this;
            }

            public Product build() {
                return p;
            }
        }
    }
}

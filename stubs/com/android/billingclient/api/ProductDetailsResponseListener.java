/* Plain stand-in for Play Billing's ProductDetailsResponseListener (part of the billing stand-in, see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

/*
 * Fixed snapshot of a store product's id, price, currency, title and description, built once from
 * either a legacy SkuDetails or a ProductDetails. Its properties can be read from outside but not
 * set.
 */
package com.wellevex.nosdk.bean

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

class ProductInfo2 {

    var productId: String = ""
        private set
    var currencyCode: String = ""
        private set
    var priceAmountMicros: Long = 0
        private set
    var originalJson: String = ""
        private set
    var title: String = ""
        private set
    var description: String = ""
        private set
    var formattedPrice: String = ""
        private set
    var skuDetails: SkuDetails? = null
        private set

    // 0: 来自 SkuDetails，1: 来自 ProductDetails
    private val type: Int

    var productDetails: ProductDetails? = null
        private set


    constructor(skuDetails: SkuDetails) {
        this.skuDetails = skuDetails
        this.type = 0

        this.productId = skuDetails.sku
        this.currencyCode = skuDetails.priceCurrencyCode
        // Uses the original price in micros, the price before any discount, not the current price.
        this.priceAmountMicros = skuDetails.originalPriceAmountMicros
        this.originalJson = skuDetails.originalJson
        this.title = skuDetails.title
        this.description = skuDetails.description
        this.formattedPrice = skuDetails.price
    }

    /**
     * Reads only the one-time purchase offer. When that offer is null, currency and formatted
     * price stay empty and micros stay 0. originalJson is never set on this path.
     */
    constructor(productDetails: ProductDetails) {
        this.productDetails = productDetails
        this.type = 1

        this.productId = productDetails.productId

        this.currencyCode = productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        this.priceAmountMicros = productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0

        this.title = productDetails.title
        this.description = productDetails.description
        this.formattedPrice = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    }


    companion object
}

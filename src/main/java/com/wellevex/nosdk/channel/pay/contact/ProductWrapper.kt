/*
 * Wraps either a ProductDetails or a SkuDetails from the billing library and exposes a common
 * productId, leaving the other details field null. toString returns the wrapped object's string
 * form, captured at construction.
 */
package com.wellevex.nosdk.channel.pay.contact

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

class ProductWrapper {
    var productDetails: ProductDetails? = null
        private set
    var skuDetails: SkuDetails? = null
        private set
    var productId: String = ""
        private set
    private var description: String = ""

    constructor(skuDetail: SkuDetails) {
        this.skuDetails = skuDetail
        this.productId = skuDetail.sku
        this.description = skuDetail.toString()
    }

    constructor(productDetails: ProductDetails) {
        this.productDetails = productDetails
        this.productId = productDetails.productId
        description = productDetails.toString()
    }

    override fun toString(): String {
        return description
    }
}

/*
 * Wraps a Play Billing ProductDetails and caches its product ID and string form when constructed.
 */
package com.wellevex.nosdk.channel.pay.contact

import com.android.billingclient.api.ProductDetails

/**
 * 谷歌返回的商品信息
 **/
class ProductInfo constructor(private val productDetails:ProductDetails){

    private var productId:String = productDetails.productId

    /**
     * Captured once, so toString keeps returning this text.
     */
    private var description:String = productDetails.toString()

    fun getProductDetails() = productDetails

    fun getProductId2() = productId


    override fun toString() = description
}

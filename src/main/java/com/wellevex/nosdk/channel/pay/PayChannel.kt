/*
 * Declares suspending operations a payment channel supplies: paying, querying products by channel
 * ID, restoring purchases and verifying a purchase.
 */
package com.wellevex.nosdk.channel.pay

import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo

interface PayChannel {

    /**
     * Every method returns Any, so callers must cast results.
     */
    suspend fun pay(payChannelParam:PayOrderState):Any

    suspend fun queryProducts(channelProductIds: List<String>):Any

    suspend fun restorePurchases():Any

    suspend fun verifyPurchase(purchaseInfo:PurchaseInfo):Any
}

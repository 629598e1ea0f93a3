package com.wellevex.nosdk.channel.pay

import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo

internal interface PayChannelApi {

    /**
     * A successful Result may still carry a null PayOrderInfo, so callers must check the value
     * too.
     */
    suspend fun startPay(payChannelParam: PayOrderState): Result<PayOrderInfo?>

    suspend fun consumePurchase(purchaseInfo: PurchaseInfo): Result<PurchaseInfo>

    suspend fun queryPurchases(): Result<List<PurchaseInfo>>

    suspend fun queryProductDetails(channelProductIds: List<String>): Result<List<Any>?>
}

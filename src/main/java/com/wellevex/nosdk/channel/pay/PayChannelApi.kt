/*
 * Suspending contract for a single payment channel, where each call returns an ApiResult. An order
 * state becomes a PurchaseInfo, and channel product ids become PayOrderInfo entries.
 */
package com.wellevex.nosdk.channel.pay

import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo

interface PayChannelApi {

    suspend fun startPay(payChannelParam: PayOrderState): ApiResult<PurchaseInfo>

    suspend fun consumePurchase(purchaseInfo: PurchaseInfo): ApiResult<Any>

    suspend fun queryPurchases(): ApiResult<out List<PurchaseInfo>>

    suspend fun queryProductDetails(channelProductIds: List<String>): ApiResult<out List<PayOrderInfo>>
}

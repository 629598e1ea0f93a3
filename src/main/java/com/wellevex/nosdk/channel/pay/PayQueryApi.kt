package com.wellevex.nosdk.channel.pay

import com.wellevex.nosdk.channel.pay.contact.PayParams
import com.wellevex.nosdk.channel.pay.contact.ProductWrapper

/**
 * 支付查询相关接口
 */
internal interface PayQueryApi {

    suspend fun prepareOrder(params: PayParams): Result<PayOrderState>

    /**
     * A successful Result may still hold a null list.
     */
    suspend fun queryProductDetails(params: List<String>): Result<List<ProductWrapper>?>
}

/*
 * Suspending queries that turn PayParams into a prepared PurchaseInfo and a nullable GoodsInfo
 * list into looked-up goods.
 */
package com.wellevex.nosdk.channel.pay

import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.channel.pay.contact.PayParams
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo

/**
 * 支付查询相关接口
 */
interface PayQueryApi {

    suspend fun prepareOrder(params: PayParams): ApiResult<PurchaseInfo>

    suspend fun queryProductDetails(params: List<GoodsInfo>?): ApiResult<List<GoodsInfo>>
}

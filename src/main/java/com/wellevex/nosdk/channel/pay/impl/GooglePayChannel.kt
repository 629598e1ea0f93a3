/*
 * Adapts a subscription billing helper to the PayQueryApi contract, turning its product and
 * purchase results into the SDK's GoodsInfo and PurchaseInfo results with its own error codes.
 * queryProductDetails collects product ids from the caller's goods, queries the helper, and copies
 * price data back into those same GoodsInfo objects. prepareOrder reuses that query for a single
 * product, checks the user's existing purchases, then starts the purchase through the helper and
 * packs the receipt into PurchaseInfo. The helper created with the channel is the only state, and
 * every billing call goes through it.
 */
package com.wellevex.nosdk.channel.pay.impl

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayQueryApi
import com.wellevex.nosdk.channel.pay.contact.PayParams
import com.wellevex.nosdk.channel.pay.contact.PayType
import com.wellevex.nosdk.channel.pay.contact.ProductWrapper
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.channel.pay.helper.GoogleSubPayHelper
import org.json.JSONObject

class GooglePayChannel(activity: Activity) : PayQueryApi {

    private val billingHelper =
        GoogleSubPayHelper(activity)

    /**
     * Missing or rejected products do not make the call fail: it succeeds with a partial list
     * holding only the input GoodsInfo objects that resolve, in input order. On the subscription
     * path a product must also resolve to exactly one base plan.
     */
    override suspend fun queryProductDetails(params: List<GoodsInfo>?): ApiResult<List<GoodsInfo>> {
        val result = ApiResult<List<GoodsInfo>>()
        // A set drops blank and duplicate ids, so goods with ids [a, a, ""] query the helper once
        // with [a].
        val productIds = HashSet<String>()
        if (params != null) {
            for (goodsInfo in params) {
                if (goodsInfo.productId.isNotBlank()) {
                    productIds.add(goodsInfo.productId)
                }
            }
        }
        if (productIds.isEmpty()) {
            result.code = -1
            result.message = "product ids is empty"
            return result
        }
        val queryResult = billingHelper.queryProductDetails(productIds.toList())
        if (!queryResult.success) {
            // Helper failure codes are remapped: helper -2 becomes -1, helper -1 becomes -2, and
            // anything else becomes -3.
            val code = when (queryResult.code) {
                -2 -> -1
                -1 -> -2
                else -> -3
            }
            result.code = code
            result.message = queryResult.message
            return result
        }
        // Success is set before the list is checked, so an empty helper result still reports
        // success, with null data and only a message.
        result.success = true

        val queryList = queryResult.data
        if (!queryList.isNullOrEmpty()) {

            LogUtils.d("print query google sub product result")
            val infoMap = HashMap<String, ProductWrapper>()
            for (detail in queryList) {
                LogUtils.d(detail.toString())
                // Keyed by product id; if the helper returns the same id twice, the later wrapper
                // wins.
                infoMap[detail.productId] = detail
            }

            val resultList: MutableList<GoodsInfo> = ArrayList()
            // When the helper reports no subscription detail support, each good is filled from the
            // legacy skuDetails of its matching wrapper, with no base plan check.
            if (!billingHelper.isSubDetailsSupported()) {
                // 兼容之前的 google 调用方式
                LogUtils.d("Old google store, handle compatible product info")
                params?.run my@{
                    for (p in this) {
                        val detail = infoMap[p.productId]
                        if (detail == null) {
                            continue
                        }
                        p.updateFromSkuDetails(detail.skuDetails)
                        resultList.add(p)
                    }
                }
            } else {
                params?.run my@{
                    for (goodsInfo in this) {
                        val productId = goodsInfo.productId
                        // Goods whose id was not returned, or whose wrapper has no ProductDetails,
                        // are skipped without a report.
                        val detail = infoMap[productId]?: continue
                        val subProductDetail = detail.productDetails?: continue
                        val offerDetails = subProductDetail.subscriptionOfferDetails
                        val planIdSet : MutableSet<String> = HashSet()
                        offerDetails?.run my@{
                            for (offer in offerDetails) {
                                planIdSet.add(offer.basePlanId)
                            }
                        }
                        // Exactly one distinct base plan is required. A product with no offers
                        // gives an empty set, and offers spread over plans p1 and p2 give a set of
                        // two; both cases are sent to BI and skipped.
                        if (planIdSet.size != 1) {
                            BiReporter.logSdkEventDefault(
                                "pay_track",
                                PayReportBuilder.buildSubProductIllegalStep(
                                    ChannelType.PAY_GOOGLE_BILLING,
                                    goodsInfo.goodsId,
                                    productId,
                                    "basePlanIds is $planIdSet, is illegal")
                            )
                            LogUtils.d("goodsId=${goodsInfo.goodsId}, find productId=${productId}, basePlanIds is $planIdSet, is illegal.")
                            continue
                        }
                        var offer : ProductDetails.SubscriptionOfferDetails? = null
                        offerDetails?.run plan@{
                            // Use the last offer with a non-blank offer id, otherwise the first offer
                            for (offerDetailItem in offerDetails) {
                                // With offers [base (id null), intro (id i1), promo (id i2)] the
                                // loop ends on promo; with only [base (id null)] it keeps base.
                                if (offer == null) {
                                    offer = offerDetailItem
                                }
                                val id = offerDetailItem.offerId
                                if (!id.isNullOrBlank()) {
                                    offer = offerDetailItem
                                }
                            }
                        }
                        offer?.run my@{
                            // The caller's own GoodsInfo is updated in place, so the returned list
                            // shares its objects with params.
                            goodsInfo.updateFromProductDetails(subProductDetail, this)
                            resultList.add(goodsInfo)
                            LogUtils.d("groupId=${goodsInfo.groupId}, find productId=${productId}, planId = ${this.basePlanId}")
                        }?:run{
                            LogUtils.d("groupId=${goodsInfo.groupId}, can't find productId=${productId}")
                        }
                    }
                }
            }
            result.data = resultList
        } else {
            val msg = "google query subProduct is empty"
            LogUtils.d(msg)
            result.message = msg
        }
        return result
    }

fun startConnection(){
        billingHelper.onPayTimeout()
    }

    fun endConnection(){
        billingHelper.onProxyActivityLaunched()
    }
    /**
     * The PurchaseInfo is attached as data before any check, so even a failed result carries the
     * account, order and product ids back to the caller.
     */
    override suspend fun prepareOrder(params: PayParams): ApiResult<PurchaseInfo> {
        val purchaseInfo = PurchaseInfo(ChannelType.PAY_GOOGLE_BILLING)
        purchaseInfo.sdkAccountId = params.sdkAccountId
        purchaseInfo.sdkOrderId = params.sdkOrderId
        purchaseInfo.channelProductId = params.channelProductId

        val result = ApiResult<PurchaseInfo>()
        result.data = purchaseInfo

        if (params.channelProductId.isBlank()) {
            result.code = -1
            result.message = "channel product Id is empty"
            return result
        }

        // The product is looked up by wrapping the channel product id in a GoodsInfo and reusing
        // queryProductDetails, so the same base plan and offer rules apply here.
        val goodsInfo = GoodsInfo()
        goodsInfo.goodsId = params.price
        goodsInfo.groupId = params.channelOrderId
        goodsInfo.productId = params.channelProductId

        val queryResult = queryProductDetails(listOf(goodsInfo))
        val list = queryResult.data
        // Query failure codes -1 to -3 pass through unchanged. A successful query whose product
        // was missing or had an invalid plan gives an empty list and code -4 below.
        if (!queryResult.success) {
            result.code = queryResult.code
            result.message = "query sub product fail, ${queryResult.message}"
            return result
        }
        if (list.isNullOrEmpty()) {
            result.code = -4
            result.message = "query sub product fail, sub product illegal"
            return result
        }
        // Only one GoodsInfo was queried, so the first entry is that product; its price is in
        // micros.
        val defaultProduct = list[0]
        purchaseInfo.priceCurrencyCode = defaultProduct.currencyCode
        purchaseInfo.price = defaultProduct.priceAmountMicros

        var canProceedPay = true
        val productIds = params.productIds
        // The ownership check runs only for PayType.PAY with a non-empty productIds list. Owning
        // any of those ids blocks payment with -10, and a null purchase list blocks nothing.
        if (params.payType == PayType.PAY && !productIds.isNullOrEmpty()) {
            // 先校验是否可以购买订阅
            val queryPurchases = billingHelper.queryPurchasesSuspend()

            // google 历史购买记录
            if (queryPurchases != null) {
                for (purchase in queryPurchases) {
                    val purchaseProducts = purchase.products
                    if (purchaseProducts.isEmpty()) {
                        continue
                    }
                    for (purchaseId in purchaseProducts) {
                        if (productIds.contains(purchaseId)) {
                            canProceedPay = false
                            val obfuscatedAccountId = purchase.accountIdentifiers?.obfuscatedAccountId
                            val obfuscatedProfileId = purchase.accountIdentifiers?.obfuscatedProfileId
                            val errorDesc = "Can't pay ${params.channelProductId}, current google user had pay product: ${purchase.products}, aid=$obfuscatedAccountId, oid=$obfuscatedProfileId"
                            LogUtils.d(errorDesc)
                            result.message = errorDesc
                            // This break leaves only the inner loop, so later purchases are still
                            // scanned and a later match replaces the message.
                            break
                        }
                    }
                }
            }
        }
        if (!canProceedPay) {
            result.code = -10
            return result
        }
        val payResult = billingHelper.paySubSuspend(defaultProduct, params)
        val purchase = payResult.data
        if (payResult.success && purchase != null) {
            result.success = true
            // 成功购买
            purchaseInfo.channelOrderId = purchase.orderId?: ""
            purchaseInfo.purchaseToken = purchase.purchaseToken
            var sendInfo = ""
            // The JSON holds the raw purchase JSON and signature plus the currency and micro
            // price. If building it throws, channelOrderInfo stays an empty string while the
            // result still reports success.
            try {
                val json = JSONObject()
                json.put("originalJson", purchase.originalJson)
                json.put("signature", purchase.signature)
                json.put("currency", defaultProduct.currencyCode)
                json.put("price", defaultProduct.priceAmountMicros)
                sendInfo = json.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            purchaseInfo.channelOrderInfo = sendInfo
        } else {
            // Helper pay codes are shifted into this API's range, so code -10 comes only from the
            // ownership check. For example, helper -7 becomes -9, helper -8 becomes -11, and
            // unlisted codes such as -2 become -13.
            val code = when (payResult.code) {
                -1 -> -5
                -9 -> -12
                -8 -> -11
                -7 -> -9
                -6 -> -8
                -5 -> -7
                -4 -> -6
                else -> -13
            }
            result.code = code
            result.message = "pay channel fail, ${payResult.message}"
        }
        return result
    }

    fun release() {
        billingHelper.onPayTimeout()
    }
}

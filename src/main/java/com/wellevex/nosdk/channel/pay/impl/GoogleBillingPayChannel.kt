/*
 * Wraps a Google Play billing helper behind the suspend-based PayChannelApi, turning its callbacks
 * into ApiResult values through suspendCoroutine and SafeResumer. Construction reports the
 * installed Play Store and Google Play services versions to analytics. startPay and
 * queryProductDetails fetch product details and cache them as ChannelProductInfoTable rows.
 * queryPurchases later reads those rows back to fill in price and currency, so a product that was
 * never queried through this class comes back with price 0 and an empty currency. startPay
 * launches the purchase and checks that the returned purchase belongs to the current order.
 */
package com.wellevex.nosdk.channel.pay.impl

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import com.android.billingclient.api.Purchase
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.ProductInfo2
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.channel.pay.helper.GoogleBillingHelper2
import com.wellevex.nosdk.data.database.DatabaseHolder
import com.wellevex.nosdk.data.database.dao.ProductInfoDao
import com.wellevex.nosdk.data.database.table.ChannelProductInfoTable
import com.wellevex.nosdk.utils.SafeResumer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * The activity is used only during construction, to build the billing helper and read package
 * info.
 */
class GoogleBillingPayChannel(activity: Activity) : PayChannelApi {

    private val billingHelper: GoogleBillingHelper2 = GoogleBillingHelper2(activity)
    /**
     * Null when DatabaseHolder has no database. In that case product caching is skipped and
     * purchase lookups find no cached row.
     */
    private val productDao: ProductInfoDao? = DatabaseHolder.database?.productInfoDao()
    private var lastOrderId: String = ""

    init {
        val payMap = HashMap<String, Any>()
        var packageInfo: PackageInfo? = null
        // getPackageInfo throws when the package is not installed. The catch leaves the info null,
        // so the report gets "none" and a code of 0.
        try {
            packageInfo = activity.packageManager.getPackageInfo("com.android.vending", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var gmsPkgInfo: PackageInfo? = null
        try {
            gmsPkgInfo = activity.packageManager.getPackageInfo("com.google.android.gms", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        payMap["vending_version"] = packageInfo?.versionName ?: "none"
        payMap["gms_version"] = gmsPkgInfo?.versionName ?: "none"
        // On API 28 and above, longVersionCode is read as a Long. Older devices only have the Int
        // versionCode, so the map's value type depends on the device.
        if (Build.VERSION.SDK_INT >= 28) {
            payMap["vending_version_code"] = packageInfo?.longVersionCode ?: 0L
            payMap["gms_version_code"] = gmsPkgInfo?.longVersionCode ?: 0L
        } else {
            payMap["vending_version_code"] = packageInfo?.versionCode ?: 0
            payMap["gms_version_code"] = gmsPkgInfo?.versionCode ?: 0
        }
        LogUtils.d("BillingPkgInfo: $payMap")
        // Sent once per construction, before any pay call, so each channel instance reports the
        // billing environment it runs in.
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildSdkInfoStep("billing_pkg_info", payMap)
        )
    }

    fun release(){
        billingHelper.onResumedWithoutResult()
    }

    fun connect(){
        billingHelper.onPaymentInterrupted()
    }

    fun disconnect(){
        billingHelper.onBillingFlowLaunched()
    }

    /**
     * The product queried is payChannelParam.accountId. The purchase is launched with the first
     * detail returned, and the result is success, a pending failure, an order mismatch or the
     * helper's error.
     */
    override suspend fun startPay(payChannelParam: PayOrderState): ApiResult<PurchaseInfo> {
        // This is a var because it is reused: first it times the product query, then it is reset
        // before launch to time the payment.
        var queryStartTime = System.currentTimeMillis()
        val queryInfo = billingHelper.queryProductDetails(listOf(payChannelParam.accountId))
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildProductResultStep(
                "finish_query_product_info",
                ChannelType.PAY_GOOGLE_BILLING,
                payChannelParam.accountId,
                queryInfo.isSuccess,
                System.currentTimeMillis() - queryStartTime
            )
        )
        val productList: List<ProductInfo2>? = queryInfo.data
        // Every returned product is cached before the purchase starts, so queryPurchases can later
        // recover its price and currency.
        if (!productList.isNullOrEmpty()) {
            val productInfoList: MutableList<ChannelProductInfoTable> = ArrayList<ChannelProductInfoTable>()
            for (productInfo: ProductInfo2 in productList) {
                val channelProductInfoTable = ChannelProductInfoTable()
                channelProductInfoTable.channelId = ChannelType.PAY_GOOGLE_BILLING.channelId
                channelProductInfoTable.productId = productInfo.productId
                channelProductInfoTable.price = productInfo.priceAmountMicros
                channelProductInfoTable.currencyCode = productInfo.currencyCode
                channelProductInfoTable.extra = productInfo.originalJson
                productInfoList.add(channelProductInfoTable)
            }
            productDao?.insertTables(productInfoList)
            LogUtils.d("商品信息插入数据库成功")
        }
        // Suspends until the listener resumes it. Every exit path, including the early failure
        // below, resumes through the same SafeResumer.
        return suspendCoroutine { coroutine: Continuation<ApiResult<PurchaseInfo>> ->
            val resumer = SafeResumer(coroutine)
            val result = ApiResult<PurchaseInfo>()
            // The helper's message is appended to the fixed prefix, and the helper's code is kept
            // for the caller.
            if (productList.isNullOrEmpty()) {
                result.isSuccess = false
                result.message = "Query skuDetails failed." + queryInfo.message
                result.code = queryInfo.code
                resumer.resume(result)
                return@suspendCoroutine
            }
            // Only the first detail is used, because the query above asked for a single id.
            val productInfo: ProductInfo2 = productList[0]
            val purchaseInfo = PurchaseInfo(ChannelType.PAY_GOOGLE_BILLING)
            purchaseInfo.sdkAccountId = payChannelParam.orderId
            purchaseInfo.channelProductId = payChannelParam.accountId
            purchaseInfo.price = productInfo.priceAmountMicros
            purchaseInfo.priceCurrencyCode = productInfo.currencyCode
            // The listener captures this variable and reads its value when it fires. For example,
            // a reset at 1000 ms and a callback at 4500 ms report 3500.
            queryStartTime = System.currentTimeMillis()
            val currentOrderId = payChannelParam.purchaseToken
            billingHelper.launchPurchase(
                payChannelParam.orderId,
                payChannelParam.purchaseToken,
                productInfo,
                object : GoogleBillingHelper2.PayListener {
                    override fun onPurchased(purchase: Purchase, payChannelInfo: ProductInfo2?) {
                        // 效率统计，发渠道支付耗时
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildProductResultStep(
                                "finish_pay_channel",
                                ChannelType.PAY_GOOGLE_BILLING,
                                payChannelParam.accountId,
                                true,
                                System.currentTimeMillis() -  queryStartTime
                            )
                        )
                        // A null orderId is stored as an empty string, so channelOrderId is never
                        // null.
                        purchaseInfo.channelOrderId = if (purchase.orderId != null) purchase.orderId!! else ""
                        purchaseInfo.purchaseToken = purchase.purchaseToken
                        //支付信息
                        var channelOrderInfo = ""
                        // If building the JSON fails, channelOrderInfo stays an empty string
                        // instead of aborting the purchase result.
                        try {
                            val json = JSONObject()
                            json.put("originalJson", purchase.originalJson)
                            json.put("signature", purchase.signature)
                            json.put("currency", payChannelInfo?.currencyCode)
                            json.put("price", payChannelInfo?.priceAmountMicros)
                            channelOrderInfo = json.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        purchaseInfo.channelOrderInfo = channelOrderInfo
                        result.data = purchaseInfo
                        // A pending purchase still carries data, so the caller gets the token and
                        // order info along with failure code 10012.
                        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            LogUtils.d("Pending 订单")
                            result.code = 10012
                            result.isSuccess = false
                            result.message = "Pending order."
                            resumer.resume(result)
                            return
                        }
                        if (purchase.accountIdentifiers?.obfuscatedProfileId == currentOrderId) {
                            result.isSuccess = true
                            resumer.resume(result)
                        } else {
                            val err =
                                "Current purchase SDKOrderID[${purchase.accountIdentifiers?.obfuscatedProfileId}] != " +
                                        "currentOrderID[${currentOrderId}]"
                            LogUtils.e(err)
                            LogUtils.d("串单了，谷歌支付信息中的omnisdk订单id与当前支付的订单id不一致")
                            result.code = 10028
                            result.isSuccess = false
                            result.message = err
                            resumer.resume(result)
                        }
                    }

                    // The helper's code and message are passed through unchanged. purchaseInfo is
                    // attached, so the caller still sees the product id and price.
                    override fun onError(code: Int, msg: String?) {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildProductResultStep(
                                "finish_pay_channel",
                                ChannelType.PAY_GOOGLE_BILLING,
                                payChannelParam.accountId,
                                false,
                                System.currentTimeMillis() -  queryStartTime
                            )
                        )
                        result.isSuccess = false
                        result.message = msg
                        result.code = code
                        result.data = purchaseInfo
                        resumer.resume(result)
                    }
                })
        }
    }

    /**
     * Only the success flag and message come from the helper. The result's code is left at its
     * default.
     */
    override suspend fun consumePurchase(purchaseInfo: PurchaseInfo): ApiResult<Any> {
        return suspendCoroutine { coroutine: Continuation<ApiResult<Any>> ->
            val resumer = SafeResumer(coroutine)
            billingHelper.consumePurchase(purchaseInfo.purchaseToken) { success, msg ->
                val result = ApiResult<Any>()
                result.message = msg
                result.isSuccess = success
                resumer.resume(result)
            }
        }
    }

    /**
     * Same query and caching as startPay, but for many ids. Each detail is converted to a
     * PayOrderInfo in the order the helper returned them.
     */
    override suspend fun queryProductDetails(
        channelProductIds: List<String>
    ): ApiResult<List<PayOrderInfo>> {
        val productInfo = billingHelper.queryProductDetails(channelProductIds)
        val result = ApiResult<List<PayOrderInfo>>()
        result.code = productInfo.code
        val productList = productInfo.data
        // A null or empty list counts as failure, even though the helper's code was already copied
        // above.
        if (productList.isNullOrEmpty()) {
            result.isSuccess = false
            result.message = "Query productInfo fail." + productInfo.message
            return result
        }
        val productInfoList = ArrayList<ChannelProductInfoTable>()
        val payOrderInfoList = ArrayList<PayOrderInfo>()
        for (productInfo2: ProductInfo2 in productList) {
            val channelProductInfoTable = ChannelProductInfoTable()
            channelProductInfoTable.channelId = ChannelType.PAY_GOOGLE_BILLING.channelId
            channelProductInfoTable.productId = productInfo2.productId
            channelProductInfoTable.price = productInfo2.priceAmountMicros
            channelProductInfoTable.currencyCode = productInfo2.currencyCode
            channelProductInfoTable.extra = productInfo2.originalJson
            productInfoList.add(channelProductInfoTable)
            val payOrderInfo = PayOrderInfo()
            payOrderInfo.productName = productInfo2.productId
            payOrderInfo.orderNo = productInfo2.title
            payOrderInfo.priceText = productInfo2.description
            payOrderInfo.orderTime = productInfo2.priceAmountMicros
            payOrderInfo.accountId = productInfo2.currencyCode
            payOrderInfo.description = productInfo2.formattedPrice
            payOrderInfo.token = productInfo2.originalJson
            payOrderInfoList.add(payOrderInfo)
        }
        // All rows are inserted in one call after the loop, and only when at least one product
        // came back.
        productDao?.insertTables(productInfoList)
        LogUtils.d("将商品信息插入数据库结束")
        result.isSuccess = true
        result.data = payOrderInfoList
        return result
    }

    /**
     * Lists the helper's purchases in the PURCHASED state as PurchaseInfo. Price and currency are
     * filled from the product cache.
     */
    override suspend fun queryPurchases(): ApiResult<List<PurchaseInfo>> {
        return suspendCoroutine { coroutine: Continuation<ApiResult<List<PurchaseInfo>>> ->
            val resumer = SafeResumer(coroutine)
            val result = ApiResult<List<PurchaseInfo>>()
            billingHelper.queryPurchases { purchases: List<Purchase?>? ->
                if (!purchases.isNullOrEmpty()) {
                    // The loop runs in a new coroutine so the DAO lookups happen off the helper's
                    // callback. The outer suspension resumes only when that loop finishes.
                    GlobalScope.launch {
                        val list: MutableList<PurchaseInfo> = ArrayList<PurchaseInfo>()
                        for (purchase in purchases) {
                            // Pending and other states are skipped, so only completed purchases
                            // are returned.
                            if (purchase!!.purchaseState != Purchase.PurchaseState.PURCHASED) {
                                continue
                            }
                            val skuList = purchase.products
                            // Only the first product of each purchase is used. A purchase with no
                            // products gets no cache lookup and an empty product id.
                            val channelProductId: String? = if (skuList.isEmpty()
                            ) null else skuList[0]
                            var productInfoTable: ChannelProductInfoTable? = null
                            if (channelProductId != null) {
                                productInfoTable = productDao?.findProductInfo(
                                    ChannelType.PAY_GOOGLE_BILLING.channelId,
                                    channelProductId
                                )
                            }
                            LogUtils.d("ProductInfoTable $productInfoTable")
                            val purchaseInfo = PurchaseInfo(ChannelType.PAY_GOOGLE_BILLING)
                            purchaseInfo.sdkAccountId =
                                if (purchase.accountIdentifiers?.obfuscatedAccountId != null) purchase.accountIdentifiers?.obfuscatedAccountId!! else ""
                            purchaseInfo.sdkOrderId =
                                if (purchase.accountIdentifiers?.obfuscatedProfileId != null) purchase.accountIdentifiers?.obfuscatedProfileId!! else ""
                            purchaseInfo.channelProductId =
                                if (channelProductId != null) channelProductId else ""
                            purchaseInfo.channelOrderId =
                                if (purchase.orderId != null) purchase.orderId!! else ""
                            purchaseInfo.purchaseToken = purchase.purchaseToken
                            // Price falls back to 0 when the product was never cached or the DAO
                            // is null.
                            purchaseInfo.price =
                                if (productInfoTable != null) productInfoTable.price else 0
                            purchaseInfo.priceCurrencyCode =
                                productInfoTable?.currencyCode ?: ""
                            var channelOrderInfo = ""
                            try {
                                val json = JSONObject()
                                json.put("originalJson", purchase.originalJson)
                                json.put("signature", purchase.signature)
                                // Currency and price are added only when a cached row exists.
                                // Otherwise the JSON has just originalJson and signature.
                                if (productInfoTable != null) {
                                    json.put("currency", productInfoTable.currencyCode)
                                    json.put("price", productInfoTable.price)
                                }
                                channelOrderInfo = json.toString()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            purchaseInfo.channelOrderInfo = channelOrderInfo
                            list.add(purchaseInfo)
                        }
                        // Success is reported even when every purchase was skipped, in which case
                        // data is an empty list.
                        result.isSuccess = true
                        result.data = list
                        resumer.resume(result)
                    }
                } else {
                    // A null or empty purchase list is reported as failure, with a fixed message
                    // and no code set.
                    result.isSuccess = false
                    result.message = "没未消费的订单"
                    resumer.resume(result)
                }
            }
        }
    }
}

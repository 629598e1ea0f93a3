/*
 * Wraps the Play Billing client to sell one-time in-app products one order at a time, and to query
 * product details, owned purchases and consumption. A purchase starts in launchPurchase, which
 * stores the listener and product, connects on demand through ensureConnected, and launches the
 * billing flow. The result comes back in onPurchasesUpdated, and notifySuccess or notifyFailure
 * hand it to the listener and clear both fields so the next order can start. A non-null
 * productInfo marks an order in progress, and onPurchasesUpdated, onPaymentInterrupted and
 * queryPendingPurchase all check it. The host's lifecycle hooks let it recover, by querying owned
 * purchases, when the flow ends without a callback, and a one-time feature probe after the first
 * successful connection picks product details or the older SKU details API.
 */
package com.wellevex.nosdk.channel.pay.helper

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.ProductInfo2
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.contact.PayloadUtils
import com.wellevex.nosdk.utils.SafeResumer
import org.json.JSONArray
import kotlin.coroutines.suspendCoroutine

/**
 * The helper registers itself as the client's purchase listener, so every purchase update for this
 * client arrives in onPurchasesUpdated, whether or not an order is open.
 */
class GoogleBillingHelper2(mActivity: Activity) : PurchasesUpdatedListener {
    /**
     * Set true only by a successful setup and false on disconnect; while it is true,
     * ensureConnected answers at once without connecting.
     */
    private var connected = false
    /**
     * Set together with productInfo in launchPurchase and cleared together with it by
     * notifySuccess and notifyFailure, so the listener hears at most one outcome per order.
     */
    private var payListener: PayListener? = null
    /**
     * A non-null value is the in-progress marker, and launchPurchase refuses a second order with
     * code 10008 while it is set.
     */
    private var productInfo: ProductInfo2? = null
    /**
     * True from just before launchBillingFlow until onBillingFlowLaunched or
     * onResumedWithoutResult clears it; onResumedWithoutResult treats a resume while it is still
     * true as an interruption and checks for a purchase.
     */
    private var launchPending = false
    private val activity = mActivity
    /**
     * Holds the one caller waiting for startConnection; it is cleared once setup reports either
     * way, and while it is non-null ensureConnected rejects every other caller.
     */
    private var connectListener: ConnectListener? = null
    /**
     * Pending purchases are enabled for one-time products only, and this object is the purchase
     * listener.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(mActivity)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .setListener(this).build()
    private val stateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            LogUtils.d("GoogleBilling onBillingServiceDisconnected, 断开连接")
            // Only the flag is reset here; reconnection happens lazily on the next ensureConnected
            // call.
            connected = false
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            LogUtils.d("Setup finished. Response code: ${billingResult.responseCode}, msg = ${billingResult.debugMessage}")
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    LogUtils.e("谷歌服务连接成功")
                    // Runs before connected is set and before the waiting caller is told, so
                    // useProductDetails is already decided when that caller chooses which API to
                    // use.
                    checkFeatureSupport()
                    connected = true
                    connectListener?.onSuccess()
                    // Cleared so that a later ensureConnected can start a fresh connection
                    // attempt.
                    connectListener = null
                }
                else -> {
                    LogUtils.e("谷歌服务连接失败")
                    // The waiting caller gets the raw setup code and debug message, and connected
                    // stays false, so the next request tries to connect again.
                    connectListener?.onFailure("code: ${billingResult.responseCode}, msg: ${billingResult.debugMessage}")
                    connectListener = null
                }
            }
        }
    }

    /**
     * @param billingResult 支付返回信息
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        LogUtils.d("【消费型】 onPurchasesUpdated: ${billingResult.debugMessage}")
        val info = "code:${billingResult.responseCode},msg:${billingResult.debugMessage}"
        // With no order open, the update cannot be tied to a listener, so it is only reported, and
        // only when it succeeded and carries purchases.
        val productId = productInfo?.productId
        if (productId == null) {
            LogUtils.e("一次性消费商品当前不在下单状态，不处理")
            // 过滤掉带有SDK透传数据的订单，其余上报
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                val transactions = purchases.filter {
                    !PayloadUtils.isPayload(it.accountIdentifiers?.obfuscatedProfileId)
                }
                if (transactions.isNotEmpty()) {
                    // Each purchase is added as its toString text; if building the array throws,
                    // the exception is printed and the report goes out with the fallback value.
                    val data = try {
                        val jsonArray = JSONArray()
                        for (transaction in transactions) {
                            jsonArray.put(transaction.toString())
                        }
                        jsonArray.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    LogUtils.e("PurchasesInfo: $data")
                    BiReporter.logSdkEventDefault(
                        "pay_track", PayReportBuilder.buildChannelMsgStep(
                            "pass_purchase_updated",
                            ChannelType.PAY_GOOGLE_BILLING, data
                        )
                    )
                }
            }
            // Returns without touching productInfo or payListener, so an unrelated update never
            // ends or changes the open order.
            return
        }
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                LogUtils.d("用户支付成功")
                var orderInfo: Purchase? = null
                if (purchases != null) {
                    for (purchase in purchases) {
                        LogUtils.d("Purchase products = ${purchase.products}")
                        // Takes the first purchase whose product list contains the ordered id; for
                        // example, an update holding purchases for a and b while b is ordered
                        // resolves to the b purchase.
                        if (purchase.products.contains(productId)) {
                            LogUtils.d("当前订单信息：$purchase")
                            orderInfo = purchase
                            break
                        }
                    }
                }
                orderInfo?.also {
                    LogUtils.d("找到商品支付对应的订单，成功返回")
                    notifySuccess(it)
                } ?: run {
                    LogUtils.d("找不到商品支付对应的订单，返回失败")
                    notifyFailure(10010, "Match purchase fail, $info")
                }
            }
            // Each listed code maps to a fixed failure code and ends the order; any other code
            // falls to 10010, the same code used for an unmatched purchase.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // 用户取消支付
                notifyFailure(10009, "Cancel pay, $info")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // 商品已经拥有
                notifyFailure(10023, "Item already owned, $info")
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                notifyFailure(10027, "BillingUnavailable, $info")
            }
            else -> {
                // 其他异常问题，返回服务失败
                notifyFailure(10010, "Error, $info")
            }
        }
    }

    /**
     * Guards checkFeatureSupport so the probe and its report run once per helper instance, even
     * across reconnects.
     */
    private var featureChecked = false
    /**
     * Picks between the product details and SKU details APIs in launchPurchase and
     * queryProductDetails; it stays false until a connection succeeds and the probe finds support.
     */
    private var useProductDetails = false
    private fun checkFeatureSupport() {
        if (featureChecked) {
            return
        }
        featureChecked = true
        val supportSubscriptions =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val supportSubscriptionsUpdate =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE)
        val supportPriceChangeConfirmation =
            billingClient.isFeatureSupported("priceChangeConfirmation")
        val supportProductDetails = //支持谷歌商品详情
            billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        val supportInAppMessaging = //支持应用内消息
            billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING)
        LogUtils.d("GoogleClientBilling, supportSubscriptions = $supportSubscriptions")
        LogUtils.d("GoogleClientBilling, supportSubscriptionsUpdate = $supportSubscriptionsUpdate")
        LogUtils.d(
            "GoogleClientBilling, supportPriceChangeConfirmation = $supportPriceChangeConfirmation"
        )
        LogUtils.d("GoogleClientBilling, supportProductDetails = $supportProductDetails")
        LogUtils.d("GoogleClientBilling, supportInAppMessaging = $supportInAppMessaging")
        // Packs the five support flags into a bit mask, subscriptions in bit 4 down to in-app
        // messaging in bit 0; product details and in-app messaging alone give 2 or 1 = 3, and all
        // five give 31.
        var feature = 0
        if (supportSubscriptions.responseCode == BillingClient.BillingResponseCode.OK) {
            feature = feature or (1 shl 4)
        }
        if (supportSubscriptionsUpdate.responseCode == BillingClient.BillingResponseCode.OK) {
            feature = feature or (1 shl 3)
        }
        if (supportPriceChangeConfirmation.responseCode == BillingClient.BillingResponseCode.OK) {
            feature = feature or (1 shl 2)
        }
        if (supportProductDetails.responseCode == BillingClient.BillingResponseCode.OK) {
            feature = feature or (1 shl 1)
            // Only this flag changes behaviour; the other results are only logged and reported.
            useProductDetails = true
        }
        if (supportInAppMessaging.responseCode == BillingClient.BillingResponseCode.OK) {
            feature = feature or 1
        }
        LogUtils.d("FeatureValue = $feature")
        BiReporter.logSdkEventDefault(
            "pay_track", PayReportBuilder.buildFeatureCodeStep(
                "billing_feature_support",
                feature
            )
        )
    }

    /**
     * Called by the host when billing ends without a purchase callback; it does nothing unless an
     * order is still open, and otherwise settles the order from the owned purchases.
     */
    fun onPaymentInterrupted() {
        productInfo?.also {
            LogUtils.e("【消费型】Google Billing 支付中断，没有收到回调，ProxyBillingActivity就异常退出了")
            queryPendingPurchase()
        }
    }

    /**
     * Clearing the flag here keeps a later resume from being taken as an interrupted launch.
     */
    fun onBillingFlowLaunched() {
        LogUtils.d("【消费型】已经唤起google支付，将launchBillingFlowing设置为false")
        launchPending = false
    }

    fun onResumedWithoutResult() {
        if (launchPending) {
            launchPending = false
            LogUtils.e("【消费型】GoogleBilling 支付中断，还没唤起ProxyBillingActivity的中途回到了桌面")
            queryPendingPurchase()
        }
    }

    /**
     * When already connected, the listener is called synchronously; otherwise one connection
     * starts and the listener waits for stateListener. Only one caller may wait, so a second
     * caller during a connect fails at once instead of being queued.
     */
    private fun ensureConnected(connectStateListener: ConnectListener) {
        if (connected) {
            connectStateListener.onSuccess()
        } else {
            LogUtils.d("Google Billing 服务处于未连接状态，尝试连接")
            if (connectListener != null) {
                LogUtils.d("当前还存在其他连接，不能再调用连接服务，对当前的请求处理为连接失败")
                connectStateListener.onFailure("sdk remind, exist another server connecting.")
                return
            }
            connectListener = connectStateListener
            billingClient.startConnection(stateListener)
        }
    }

    /**
     * Settles an order whose flow ended without a result: a purchased entry for the ordered
     * product means success, and anything else, including the null a failed query or connection
     * yields, means a cancel with code 10009.
     */
    private fun queryPendingPurchase() {
        LogUtils.d("【消费型】支付流程异常中断，查询用户是否已经付款了")
        // Returns when no order is open, so a recovery started after the order settled does
        // nothing.
        val info = productInfo ?: return
        queryPurchases {
            // Matches against the product captured before the asynchronous query started, not
            // against whatever productInfo holds when the answer arrives.
            info.also { product ->
                if (it.isNullOrEmpty()) {
                    notifyFailure(10009, "Cancel pay, abnormal exit.")
                    LogUtils.d("用户没有订单记录，直接回调取消支付")
                } else {
                    it.firstOrNull { purchase ->
                        purchase.products.contains(product.productId)
                                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    }.run {
                        if (this != null) {
                            notifySuccess(this)
                        } else {
                            LogUtils.d("用户没有支付订单")
                            notifyFailure(10009, "Cancel pay, abnormal exit.")
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener receives productInfo before it is cleared, so it gets the ordered product; a
     * later call to either notify method finds a null listener and does nothing.
     */
    private fun notifySuccess(purchase: Purchase) {
        payListener?.onPurchased(purchase, productInfo)
        payListener = null
        productInfo = null
    }

    /**
     * Follows the same clearing rule as notifySuccess, so a failure also frees the helper for the
     * next order.
     */
    private fun notifyFailure(code: Int, msg: String) {
        payListener?.onError(code, msg)
        payListener = null
        productInfo = null
    }

    /**
     * 发送商品购买
     */
    fun launchPurchase(
        accountId: String?,
        sdkOrderId: String,
        googleProductInfo: ProductInfo2?,
        listener: PayListener
    ) {
        // Checked before the null-product check, so a busy helper reports 10008 even for a null
        // product; neither early return stores the listener.
        if (this.productInfo != null) {
            //表示当前还有单子在处于支付流程，不能发送当前下单
            listener.onError(10008, "存在未完成的订单！")
            return
        }
        if (googleProductInfo == null) {
            listener.onError(10007, "商品信息不能为空")
            return
        }
        // State is stored before connecting so that a connection failure can end the order through
        // notifyFailure.
        payListener = listener
        this.productInfo = googleProductInfo
        LogUtils.d(googleProductInfo.toString())
        ensureConnected(object : ConnectListener {
            override fun onSuccess() {
                // Returns without launching when the order was ended before the connection came
                // up.
                val currentProduct = productInfo ?: return
                val accountIdStr = accountId ?: ""
                BillingFlowParams.newBuilder().setObfuscatedAccountId(accountIdStr)
                    .setObfuscatedProfileId(sdkOrderId).run {
                        // Uses whichever details type checkFeatureSupport selected, so the
                        // ProductInfo2 must carry the matching details object.
                        if (useProductDetails) {
                            LogUtils.d("use productDetails to pay")
                            setProductDetailsParamsList(
                                arrayListOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(currentProduct.productDetails!!).build()
                                )
                            )
                        } else {
                            LogUtils.d("use skuDetails to pay")
                            setSkuDetails(currentProduct.skuDetails!!)
                        }
                        LogUtils.e("GoogleBillingClient launchBillingFlow")
                        // Set before launchBillingFlow so that a resume before the flow appears is
                        // already seen as an interruption.
                        launchPending = true
                        billingClient.launchBillingFlow(activity, build())
                    }
            }

            override fun onFailure(msg: String) {
                notifyFailure(10010, "Connect google billing fail: $msg")
            }
        })
    }

    /**
     * @param productIds 商品id数组
     */
    suspend fun queryProductDetails(productIds: List<String>): ApiResult<List<ProductInfo2>> =
        suspendCoroutine {
            // Every path below ends in exactly one resume on this wrapper: the empty-input return,
            // the connect failure, or one branch of a details listener.
            val resumer = SafeResumer(it)
            val apiResult = ApiResult<List<ProductInfo2>>()
            val mSkuList = ArrayList<String>()
            // Blank ids are dropped; for example, the ids a, blank and b query only a and b, and
            // an all-blank list ends with code -1 without connecting.
            productIds.forEach { sku ->
                if (sku.isNotBlank()) {
                    mSkuList.add(sku)
                }
            }
            if (mSkuList.isEmpty()) {
                apiResult.code = -1
                apiResult.message = "productIds is empty."
                resumer.resume(apiResult)
                return@suspendCoroutine
            }
            ensureConnected(object : ConnectListener {
                override fun onSuccess() {
                    // Both branches query in-app products only, matching the in-app type used by
                    // queryPurchases.
                    if (useProductDetails) {
                        LogUtils.d("call queryProductDetailsAsync")
                        val queryProductList =
                            ArrayList<QueryProductDetailsParams.Product>(mSkuList.size).also { list ->
                                mSkuList.forEach { sku ->
                                    list.add(
                                        QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(sku)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()
                                    )
                                }
                            }
                        billingClient.queryProductDetailsAsync(
                            QueryProductDetailsParams.newBuilder()
                                .setProductList(queryProductList).build(),
                            ProductDetailsListener(apiResult, resumer)
                        )
                    } else {
                        LogUtils.d("call querySkuDetailsAsync")
                        billingClient.querySkuDetailsAsync(
                            SkuDetailsParams.newBuilder()
                                .setSkusList(mSkuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build(), SkuDetailsListener(apiResult, resumer)
                        )
                    }
                }

                // The connect failure includes the case where another connection is already
                // pending in ensureConnected.
                override fun onFailure(msg: String) {
                    apiResult.code = -1
                    apiResult.message = "Connect google billing failed: $msg"
                    resumer.resume(apiResult)
                }
            })
        }

    /**
     * 查询购买记录
     */
    fun queryPurchases(callback: (List<Purchase>?) -> Unit) {
        // Passes null both for a failed query and for a failed connection; queryPendingPurchase
        // treats null the same as an empty list.
        ensureConnected(object : ConnectListener {
            override fun onSuccess() {
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build()
                ) { result, purchaseList ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d("查询最近购买记录成功")
                        callback(purchaseList)
                    } else {
                        LogUtils.e("查询最近购买记录失败")
                        callback(null)
                    }
                }
            }

            override fun onFailure(msg: String) {
                callback(null)
            }
        })
    }

    /**
     * Callback for ensureConnected; each request gets at most one of the two calls, because the
     * waiting listener is cleared after it is used.
     */
    private interface ConnectListener {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    /**
     * 消费商品
     */
    private inner class ConsumeListener(
        val purchaseToken: String,
        val callback: (Boolean, String) -> Unit
    ) : ConnectListener {
        /**
         * Inner so that it can reach billingClient; consumes the token given to consumePurchase
         * once a connection exists.
         */
        override fun onSuccess() {
            billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            ) { result, token ->
                onConsumeResult(callback, result, token)
            }
        }

        private fun onConsumeResult(
            function: (Boolean, String) -> Unit,
            billingResult: BillingResult,
            consumeToken: String
        ) {
            LogUtils.e("consume code ${billingResult.responseCode}")
            when (billingResult.responseCode) {
                // ITEM_NOT_OWNED is treated as success, so a token for an item the user no longer
                // owns still returns true.
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                BillingClient.BillingResponseCode.OK -> {
                    LogUtils.d("消费商品成功")
                    function(true, "Success")
                }
                else -> {
                    LogUtils.d("消费商品失败: ${billingResult.debugMessage}")
                    function(false, "msg = ${billingResult.debugMessage}")
                }
            }
        }

        override fun onFailure(msg: String) {
            LogUtils.d("无法连接谷歌支付服务")
            callback(false, "Connect google billing failed. $msg")
        }
    }

    /**
     * Consumption shares the single connection slot, so while another connect is pending the
     * callback gets false at once.
     */
    fun consumePurchase(purchaseToken: String, callback: (Boolean, String) -> Unit) {
        ensureConnected(ConsumeListener(purchaseToken, callback))
    }

    /**
     * Fills the shared apiResult and resumes the suspended query once; an OK answer with an empty
     * list counts as a failure that carries code OK, with success not set true.
     */
    private class ProductDetailsListener(
        private val apiResult: ApiResult<List<ProductInfo2>>,
        private val resumer: SafeResumer<ApiResult<List<ProductInfo2>>>
    ) : ProductDetailsResponseListener {
        override fun onProductDetailsResponse(
            billingResult: BillingResult,
            productDetailsList: MutableList<ProductDetails>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && productDetailsList.isNotEmpty()
            ) {
                LogUtils.d("查询商品成功")
                apiResult.success = true
                apiResult.code = 0
                apiResult.message = "querySkuDetails success"
                // Each ProductDetails is wrapped in its own ProductInfo2, keeping the order the
                // client returned.
                val list = ArrayList<ProductInfo2>(productDetailsList.size)
                productDetailsList.forEach {
                    list.add(ProductInfo2(it))
                }
                apiResult.data = list
                resumer.resume(apiResult)
            } else {
                LogUtils.e(
                    "查询商品失败: msg=${billingResult.debugMessage}, " +
                            "code = ${billingResult.responseCode}"
                )
                apiResult.code = billingResult.responseCode
                apiResult.message =
                    "msg:${billingResult.debugMessage},code:${billingResult.responseCode}"
                resumer.resume(apiResult)
            }
        }
    }

    /**
     * Works like ProductDetailsListener, except that an empty but non-null list counts as success
     * with no products; only a null list fails.
     */
    private class SkuDetailsListener(
        private val apiResult: ApiResult<List<ProductInfo2>>,
        private val resumer: SafeResumer<ApiResult<List<ProductInfo2>>>
    ) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(
            billingResult: BillingResult,
            list: MutableList<SkuDetails>?
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && list != null
            ) {
                LogUtils.d("查询商品成功")
                apiResult.success = true
                apiResult.code = 0
                apiResult.message = "querySkuDetails success"
                val list1 = ArrayList<ProductInfo2>(list.size)
                list.forEach {
                    list1.add(ProductInfo2(it))
                }
                apiResult.data = list1
                resumer.resume(apiResult)
            } else {
                LogUtils.e(
                    "查询商品失败: msg=${billingResult.debugMessage}, " +
                            "code = ${billingResult.responseCode}"
                )
                apiResult.code = billingResult.responseCode
                apiResult.message =
                    "msg:${billingResult.debugMessage},code:${billingResult.responseCode}"
                resumer.resume(apiResult)
            }
        }
    }

    /**
     * Receives the single outcome of a launchPurchase: onPurchased gets the matched purchase and
     * the product captured at launch, and onError gets one of the codes above with a message.
     */
    interface PayListener {
        fun onPurchased(purchase: Purchase, productInfo: ProductInfo2?)
        fun onError(code: Int, msg: String?)
    }
}

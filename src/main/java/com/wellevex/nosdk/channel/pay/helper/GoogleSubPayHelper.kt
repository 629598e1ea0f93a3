package com.wellevex.nosdk.channel.pay.helper

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.pay.contact.PayParams
import com.wellevex.nosdk.channel.pay.contact.PayType
import com.wellevex.nosdk.channel.pay.contact.PayloadUtils
import com.wellevex.nosdk.channel.pay.contact.ProductWrapper
import com.wellevex.nosdk.utils.SafeResumer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.suspendCoroutine

/**
 * One BillingClient is built per helper from this activity, and constructing the helper
 * immediately starts a connection attempt.
 */
class GoogleSubPayHelper(private val activity: Activity) {

    /**
     * Non-null while a subscription payment is pending. paySub rejects new orders with 10008 while
     * it is set, and onPurchasesUpdated ignores store callbacks while it is null.
     */
    private var subProductInfo: GoodsInfo? = null

    private var payCallback: OnSdkCallback<Purchase>? = null        // 支付完成的回调

    /**
     * Account id of the pending payment; a returned purchase must carry exactly this value to be
     * matched.
     */
    private var obfuscatedAccountId: String = ""

    /**
     * Bare order id of the pending payment. Google receives the payload built from it by
     * PayloadUtils, so matching checks whether the purchase's profile id contains this value
     * rather than equals it.
     */
    private var obfuscatedProfileId: String = ""
    /**
     * Set just before launchBillingFlow and cleared by onProxyActivityLaunched or
     * checkBillingFlow. If it is still true when checkBillingFlow runs, the store UI never came
     * up.
     */
    private var  billingFlowLaunching =false //记录是否正在调起谷歌支付

    /**
     * Receives the BillingResponseCode and debug message of a connection attempt; only OK means
     * the client can be used.
     */
    interface ConnectCallback {
        fun onResult(responseCode: Int, msg: String)
    }

    /**
     * Label of what triggered the latest connection attempt ("init", "auto" after a disconnect, or
     * the caller's action such as "pay"), reported together with the elapsed time.
     */
    private var action = ""
    private var connectStartTime = 0L

    /**
     * Recomputed on every successful setup and false until then. It selects the ProductDetails
     * APIs over the SkuDetails APIs for both querying and paying.
     */
    private var subDetailsSupported = false         // 是否支持 productDetails

    /**
     * Callbacks waiting on a connection in progress. Callers add to it and the setup listener
     * drains it, so a concurrent queue is used.
     */
    private val listenerQueue = ConcurrentLinkedQueue<ConnectCallback>()
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            log("onBillingServiceDisconnected, 断开连接")
            // No reconnect is started here. A later connect call in the disconnected state starts
            // one and overwrites both action and start time.
            action = "auto"
            connectStartTime = System.currentTimeMillis()
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            log("onBillingSetupFinished Response code: ${billingResult.responseCode}, msg = ${billingResult.debugMessage}")
            // Example: a start time of 1000 ms and a finish at 1350 ms report a spend time of 350.
            val spendTime = System.currentTimeMillis() - connectStartTime
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                log("谷歌服务连接成功")
                // Checked again after each successful setup, so a reconnection can switch between
                // the ProductDetails and SkuDetails paths.
                subDetailsSupported = billingClient.isFeatureSupported(
                        BillingClient.FeatureType.PRODUCT_DETAILS
                ).responseCode == BillingClient.BillingResponseCode.OK
                log("isSupportProductDetails=$subDetailsSupported")
                log("google billing connect success, action=$action, spend time=$spendTime")
                BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildActionStep(
                                "connect_billing_success",
                                action,
                                spendTime
                        )
                )
            } else {
                log("谷歌服务连接失败")
                log("google billing connect fail, action=$action, spend time=$spendTime, msg=${billingResult.debugMessage}")
                BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildActionStep(
                                "connect_billing_fail",
                                action,
                                spendTime,
                                billingResult.debugMessage
                        )
                )
            }
            // Every queued callback receives the same result, success or failure, so no waiter is
            // left hanging. poll can still return null if another thread emptied the queue
            // meanwhile, which the let handles.
            while (listenerQueue.isNotEmpty()) {
                listenerQueue.poll()?.let {
                    log("poll the listener and call onBillingSetupFinished")
                    it.onResult(billingResult.responseCode, billingResult.debugMessage)
                }
            }
        }
    }

    /**
     * Results of any launched purchase flow come back through setListener into onPurchasesUpdated,
     * not through launchBillingFlow's return value.
     */
    private val billingClient = BillingClient
            .newBuilder(activity)
            .enablePendingPurchases(
                    PendingPurchasesParams
                            .newBuilder()
                            .enableOneTimeProducts()
                            .build()
            )
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(this, billingResult, purchases)
            }
            .build()


    /**
     * Handles store results for a launched flow. It ends the pending payment through
     * onPurchaseSuccess or finishWithError, except when the callback looks like another device's
     * order or a non-subscription purchase; in those cases the payment stays pending.
     */
    private fun onPurchasesUpdated(helper: GoogleSubPayHelper, billingResult: BillingResult, purchases: List<Purchase>?) {
        val stateMessage = "code:${billingResult.responseCode},msg:${billingResult.debugMessage}"
        helper.log("谷歌支付回调 $stateMessage")
        // A callback that arrives with no pending subscription payment is dropped without touching
        // any state.
        if (helper.subProductInfo?.productId == null) {
            helper.log("当前没有在进行订阅商品支付")
            return
        }
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                var purchase: Purchase? = null
                var isOtherSdkOrderCallback = false
                var isOneTimePurchaseCallback = false

                if (purchases != null) {
                    for (item in purchases) {
                        LogUtils.d("Purchase: ${item.originalJson}")

                        // 检查是否是本次支付对应的订单
                        if (item.accountIdentifiers?.obfuscatedAccountId == helper.obfuscatedAccountId
                                && item.accountIdentifiers?.obfuscatedProfileId?.contains(helper.obfuscatedProfileId) == true
                        ) {
                            LogUtils.d("find purchase with accountIdentifiers")
                            purchase = item
                            // 找到了对应订单，就不用对非对应订单进行处理了
                            break
                        }

                        // 检查是否是本sdk发起的订单
                        val profileIdOk = PayloadUtils.isPayload(item.accountIdentifiers?.obfuscatedProfileId)

                        if (profileIdOk) {
                            // 本sdk发起的支付订单，但是无法匹配到，可能是其他设备发起的同账号订单
                            LogUtils.d("the sub purchase is from other devices, ignore callback")
                            isOtherSdkOrderCallback = true
                        }

                        // Once any item's profile id is not an sdk payload, this flag stays true
                        // for the rest of the loop.
                        if (!isOneTimePurchaseCallback)
                            // profileId 不是本sdk生成的，视为非订阅的回调
                            isOneTimePurchaseCallback = !profileIdOk
                    }
                }

                // Outcomes are checked in order: a matched purchase wins, then the other-device
                // case, then the one-time case. A null or empty list satisfies none of them and
                // fails with -9.
                if (purchase != null) {
                    helper.log("find the purchase, callback pay sub success")
                    helper.onPurchaseSuccess(purchase)
                    // Only the matched purchase is acknowledged, and acknowledgePurchase itself
                    // skips purchases that are not PURCHASED or are already acknowledged.
                    helper.acknowledgePurchase(purchase)
                } else if (isOtherSdkOrderCallback) {
                    helper.log("isOtherDevicesGoogleAccountOrderCallback ignore.")
                } else if (isOneTimePurchaseCallback) {
                    helper.log("isOneTimePurchaseCallback ignore.")
                } else {
                    helper.log("can't find purchase, pay failed")
                    helper.finishWithError(-9, "Match purchase fail, $stateMessage")
                }
            }

            // Remaining codes map to failures: -6 for cancel, -8 for billing unavailable and -10
            // for anything not listed.
            BillingClient.BillingResponseCode.USER_CANCELED -> helper.finishWithError(-6, "Cancel pay, $stateMessage")

            // For an already-owned item, the store's subscription purchases are re-queried and
            // matched by account and contained order id. The loop keeps going, so the last match
            // wins; a blank stored order id matches nothing, and no match yields -7.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> helper.queryPurchases {
                var purchase: Purchase? = null
                if (it != null) {
                    for (item in it) {
                        val accountId = item.accountIdentifiers?.obfuscatedAccountId
                        val profileId = item.accountIdentifiers?.obfuscatedProfileId
                        if (accountId == helper.obfuscatedAccountId
                                && helper.obfuscatedProfileId.isNotBlank()
                                && profileId != null && profileId.contains(helper.obfuscatedProfileId)) {
                            purchase = item
                        }
                    }
                }

                if (purchase != null) {
                    helper.log("find the purchase, callback pay sub success")
                    helper.onPurchaseSuccess(purchase)
                } else {
                    helper.finishWithError(-7, "Item already owned, $stateMessage")
                }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                helper.finishWithError(-8, "BillingUnavailable, $stateMessage")
            }
            else -> helper.finishWithError(-10, "Error, $stateMessage")
        }
    }

    /**
     * Runs after the property initializers above, so connectionListener and billingClient already
     * exist when the connection starts.
     */
    init {
        action = "init"
        connectStartTime = System.currentTimeMillis()
        BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildActionStep("connect_billing", action)
        )
        billingClient.startConnection(connectionListener)
    }

    /**
     * 支付流程恢复，如果支付流程中检测到用户从 GoogleStore 回到了桌面，就要走一边流程恢复
     */
    fun checkBillingFlow() {
        // GoogleStore 唤起异常，没有收到支付回调
        if(billingFlowLaunching){
            // Cleared first so that repeated calls, for example on each resume, start recovery
            // only once per launch.
            billingFlowLaunching = false
            LogUtils.e("【订阅】GoogleBilling 支付中断，还没唤起ProxyBillingActivity的中途回到了桌面")
            recoverInterruptedPay()
        }
    }

    /**
     * ProxyBillingActivity 异常退出且没有收到支付回调时，恢复支付流程
     */
    fun onPayTimeout() {
        // Only acts while a payment is pending, so a timeout after the payment has already
        // finished does nothing.
        if(subProductInfo != null) {
            LogUtils.e("【订阅】Google Billing 支付中断，没有收到回调，ProxyBillingActivity就异常退出了")
            recoverInterruptedPay()
        }
    }

    fun onProxyActivityLaunched() {
        LogUtils.d("【订阅】已经唤起google支付，将launchBillingFlowing设置为false")
        billingFlowLaunching = false
    }

    /**
     * The callback runs before the state is cleared. A paySub called from inside the callback
     * would therefore still see subProductInfo set and be rejected with 10008.
     */
    private fun onPurchaseSuccess(purchase: Purchase) {
        payCallback?.onSuccess(purchase)
        subProductInfo = null
        obfuscatedAccountId = ""
        obfuscatedProfileId = ""
        payCallback = null
    }

    private fun log(msg: String, error: Boolean = false) {
        if (error) LogUtils.e("GoogleSubPay, $msg") else LogUtils.d("GoogleSubPay, $msg")
    }

    /**
     * Same clearing order as onPurchaseSuccess. A null payCallback just skips notification, but
     * the pending state is still reset.
     */
    private fun finishWithError(code: Int, msg: String?) {
        payCallback?.onFailed(code, msg)
        subProductInfo = null
        obfuscatedAccountId = ""
        obfuscatedProfileId = ""
        payCallback = null
    }

    /**
     * When connected, the listener runs synchronously on the caller's thread. Otherwise it is
     * queued; a new startConnection is issued only when no attempt is already connecting, which
     * avoids parallel connections.
     */
    private fun connect(action: String, listener: ConnectCallback) {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            listener.onResult(BillingClient.BillingResponseCode.OK, "")
        } else {
            log("GoogleBilling is not connected. add the listener to queue. run after connected.")
            listenerQueue.add(listener)

            // 如果正在连接，等待连接完成再回调
            if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) {
                log("GoogleBilling is connecting")
            } else {
                this.action = action
                connectStartTime = System.currentTimeMillis()
                log("GoogleBilling start connection")
                BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildActionStep("connect_billing", this.action)
                )
                billingClient.startConnection(connectionListener)
            }
        }
    }

    /**
     * Resumes with code -2 for an empty id list without connecting, -1 if the connection fails,
     * and -3 if the query fails. Otherwise the result is marked successful.
     */
    suspend fun queryProductDetails(productIds: List<String>): ApiResult<List<ProductWrapper>> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            val result = ApiResult<List<ProductWrapper>>()

            if (productIds.isEmpty()) {
                result.code = -2
                result.message = "productIds is empty."
                // Early return keeps connect from being called, so no listener is queued for an
                // empty request.
                resumer.resume(result)
                return@suspendCoroutine
            }
            connect(
                    "query_product",
                    ProductQueryListener(result, resumer, this, productIds)
            )
        }
    }

    /**
     * Suspends until paySub reports through the callback. A rejected duplicate order resumes
     * immediately with 10008.
     */
    suspend fun paySubSuspend(subProductInfo: GoodsInfo, paySubParams: PayParams): ApiResult<Purchase> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            val result = ApiResult<Purchase>()
            paySub(subProductInfo, paySubParams, SubPayCallback(result, resumer))
        }
    }

    /**
     * Adapts OnSdkCallback to the coroutine: success fills data and success, failure fills code
     * and message, and both resume the same result object.
     */
    class SubPayCallback(
        private val result: ApiResult<Purchase>,
        private val resumer: SafeResumer<ApiResult<Purchase>>
    ) : OnSdkCallback<Purchase> {
        override fun onSuccess(data: Purchase) {
            result.data = data
            result.success = true
            resumer.resume(result)
        }

        override fun onFailed(code: Int, msg: String?) {
            result.code = code
            result.message = msg
            resumer.resume(result)
        }
    }

    /**
     * Runs after connect and, on success, issues the subscription query through whichever API
     * subDetailsSupported selected during setup.
     */
    class ProductQueryListener(
        private val result: ApiResult<List<ProductWrapper>>,
        private val resumer: SafeResumer<ApiResult<List<ProductWrapper>>>,
        private val helper: GoogleSubPayHelper,
        private val productIds: List<String>
    ) : ConnectCallback {
        override fun onResult(responseCode: Int, msg: String) {
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                result.code = -1
                result.message = "GoogleBillingConnect failed. code:$responseCode, msg:$msg"
                resumer.resume(result)
                return
            }
            if (helper.isSubDetailsSupported()) {
                helper.log("call queryProductDetailsAsync")
                // Each id becomes a SUBS-type product, so in-app product ids are not queried here.
                val productList = productIds.asSequence().map {
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                }.toList()
                val params = QueryProductDetailsParams.newBuilder().apply { setProductList(productList) }
                helper.billingClient.queryProductDetailsAsync(params.build(), ProductDetailsListener(result, resumer))
            } else {
                helper.log("call querySkuDetailsAsync")
                val params = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(productIds)
                        .setType(BillingClient.SkuType.SUBS)
                        .build()
                helper.billingClient.querySkuDetailsAsync(params, SkuDetailsListener(result, resumer))
            }
        }

        class SkuDetailsListener(
            private val result: ApiResult<List<ProductWrapper>>,
            private val resumer: SafeResumer<ApiResult<List<ProductWrapper>>>
        ) : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                // OK with a null or empty list still counts as success, with data left unset.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    result.success = true
                    if (!skuDetailsList.isNullOrEmpty()) {
                        val wrapList = skuDetailsList.asSequence().map { ProductWrapper(it) }.toList()
                        result.data = wrapList
                    }
                } else {
                    result.code = -3
                    result.message =
                        "query google product failed. code:${billingResult.responseCode}, msg:${billingResult.debugMessage}"
                }
                resumer.resume(result)
            }
        }

        class ProductDetailsListener(
            private val result: ApiResult<List<ProductWrapper>>,
            private val resumer: SafeResumer<ApiResult<List<ProductWrapper>>>
        ) : ProductDetailsResponseListener {
            override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: MutableList<ProductDetails>) {
                // Mirrors SkuDetailsListener: OK with an empty list counts as success with no
                // data, and any other code becomes -3.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    result.success = true
                    if (productDetails.isNotEmpty()) {
                        val wrapList = productDetails.asSequence().map { ProductWrapper(it) }.toList()
                        result.data = wrapList
                    }
                } else {
                    result.code = -3
                    result.message =
                        "query google product failed. code:${billingResult.responseCode}, msg:${billingResult.debugMessage}"
                }
                resumer.resume(result)
            }
        }

    }


    /**
     * @param subProductInfo 所购买的商品
     * @param paySubParams 支付参数
     * @param payCallback 支付回调
     */
    fun paySub(subProductInfo: GoodsInfo, paySubParams: PayParams, payCallback: OnSdkCallback<Purchase>) {
        // 如果存在尚未处理的订阅商品，一律报错
        if (this.subProductInfo != null) {
            // Only the new caller is notified; the pending payment's state and callback are left
            // untouched.
            payCallback.onFailed(10008, "exist unfinished order")
            return
        }
        // State is set before connecting, so a second paySub during the connection is rejected and
        // onPurchasesUpdated will accept this payment's callback.
        this.subProductInfo = subProductInfo

        this.obfuscatedAccountId = paySubParams.sdkAccountId
        this.obfuscatedProfileId = paySubParams.sdkOrderId
        this.payCallback = payCallback

        log("pay channel => ${JSON.toJSONString(subProductInfo)}")
        // Runs once the client is connected, either immediately or after queued setup completes. A
        // failed connection ends the payment with -1.
        val listener = object : ConnectCallback {
            override fun onResult(responseCode: Int, msg: String) {
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    finishWithError(-1, "GoogleBillingConnect failed. code:$responseCode, msg:$msg")
                    return
                }

                try {
                    val builder = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(paySubParams.sdkAccountId)
                            .setObfuscatedProfileId(
                                PayloadUtils.buildPayload(
                                    paySubParams.sdkOrderId,
                                    subProductInfo
                                )
                            )

                    // The !! throws when the details required by the selected API are absent. The
                    // catch below turns that into -5.
                    if (subDetailsSupported) {
                        log("use productDetails to pay")
                        val productDetailsParams = BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(subProductInfo.productDetails!!)

                        // 有 offerToken 才设置进去，没有就别设置了
                        subProductInfo.offerDetails?.offerToken?.let {
                            log("use offer to pay")
                            productDetailsParams.setOfferToken(it)
                        }
                        builder.setProductDetailsParamsList(arrayListOf(productDetailsParams.build()))
                    } else {
                        log("use skuDetails to pay")
                        builder.setSkuDetails(subProductInfo.skuDetails!!)
                    }
                    // 如果是升降级，设置升降级参数
                    if (paySubParams.payType != PayType.PAY) {
                        log("subPayMode is ${paySubParams.payType}, set sub update params.")
                        val subUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(paySubParams.priceCurrencyCode)
                                .setSubscriptionReplacementMode(toReplacementMode(paySubParams.payType))
                                .build()
                        builder.setSubscriptionUpdateParams(subUpdateParams)
                    }

                    log("GoogleBillingClient launchBillingFlow => paySub")
                    // Set before launching so that returning to the desktop before
                    // ProxyBillingActivity appears can be detected by checkBillingFlow.
                    billingFlowLaunching = true
                    val responseCode = billingClient.launchBillingFlow(activity, builder.build())
                    // A non-OK launch ends the payment at once with -4. On OK, the outcome arrives
                    // later through onPurchasesUpdated.
                    if(responseCode.responseCode != BillingClient.BillingResponseCode.OK){
                        // 失败
                        finishWithError(-4, "launchBillingFlow failed, ${responseCode.responseCode}, ${responseCode.debugMessage}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    finishWithError(-5, e.message)

                }
            }
        }
        connect("pay", listener)
    }

    fun isSubDetailsSupported(): Boolean = subDetailsSupported

    /**
     * LEVEL_UP charges the full price immediately; every other non-PAY type, such as a downgrade
     * or resubscription, uses DEFERRED.
     */
    private fun toReplacementMode(payMode: PayType): Int {
        return if (payMode == PayType.LEVEL_UP) {
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
        } else {
            // 其余降级或者重新订阅都默认无立即变更计费
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
        }
    }


    /**
     * Resumes with the store's subscription purchases, or null when the connection or the query
     * fails.
     */
    suspend fun queryPurchasesSuspend(): List<Purchase>? {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            queryPurchases(PurchaseListCallback(resumer))
        }
    }

    /**
     * A function object so that it can be passed directly to queryPurchases; invoke simply
     * forwards the list to the resumer.
     */
    class PurchaseListCallback(
        private val resumer: SafeResumer<List<Purchase>?>
    ) : (List<Purchase>?) -> Unit {
        override fun invoke(purchases: List<Purchase>?) {
            setResult(purchases)
        }

        fun setResult(purchases: List<Purchase>?) {
            resumer.resume(purchases)
        }
    }

    /**
     * 查询谷歌商店中发生的订阅交易
     */
    fun queryPurchases(callback: (List<Purchase>?) -> Unit) {
        // Subscriptions only. The callback receives null when the connection or the query fails,
        // and the purchase list otherwise.
        connect("query_purchase", QueryPurchasesListener(callback, this))
    }

    class QueryPurchasesListener(
        private val callback: (List<Purchase>?) -> Unit,
        private val helper: GoogleSubPayHelper
    ) : ConnectCallback {
        override fun onResult(responseCode: Int, msg: String) {
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // On a failed connection the callback still runs, with null, so callers always get
                // an answer.
                callback.invoke(null)
                return
            }

            val listener = PurchasesResponseListener { billingResult, purchaseList ->
                onPurchasesQueried(helper, callback, billingResult, purchaseList)
            }

            helper.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                listener
            )
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        log("acknowledgePurchase: $purchase")
        // Pending or already acknowledged purchases are skipped. The acknowledgement result is
        // only logged and does not affect the payment outcome.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                val listener = AcknowledgePurchaseResponseListener { acknowledgeResult ->
                    onAcknowledged(this, acknowledgeResult)
                }
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), listener)
            }
        }
    }

    /**
     * 针对支付流程中异常中断的情况做的恢复
     */
    private fun recoverInterruptedPay() {
        LogUtils.d("【订阅】支付流程异常中断，查询用户是否已经付款了")
        // Recovery needs the stored identifiers; once the payment has finished, nothing is left to
        // match.
        if (subProductInfo == null)
            return

        // Queried purchases are matched against the pending payment. If none matches, the payment
        // is treated as cancelled.
        queryPurchases { purchases ->
            onCancelPayMatched(this, purchases)
        }
    }

    companion object {
        private fun onAcknowledged(helper: GoogleSubPayHelper, acknowledgeResult: BillingResult) {
            helper.log("acknowledgePurchase result => $acknowledgeResult")
        }

        /**
         * A non-OK query is reported as null, so callers cannot tell a failed query from a
         * connection failure.
         */
        private fun onPurchasesQueried(helper: GoogleSubPayHelper, callback: (List<Purchase>?) -> Unit, billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                helper.log("查询订阅订单成功")
                helper.log(JSON.toJSONString(purchaseList))
                callback.invoke(purchaseList)
            } else {
                helper.log("查询订阅订单失败")
                callback.invoke(null)
            }
        }

        /**
         * Uses the same match rule as the ITEM_ALREADY_OWNED branch: exact account, non-blank
         * stored order id contained in the profile id, and last match wins. A null list, from a
         * failed query, also ends with -6.
         */
        private fun onCancelPayMatched(helper: GoogleSubPayHelper, purchases: List<Purchase>?) {
            var purchase: Purchase? = null
            if (purchases != null) {
                for (item in purchases) {
                    val accountId = item.accountIdentifiers?.obfuscatedAccountId
                    val profileId = item.accountIdentifiers?.obfuscatedProfileId
                    if (accountId == helper.obfuscatedAccountId
                            && helper.obfuscatedProfileId.isNotBlank()
                            && profileId != null && profileId.contains(helper.obfuscatedProfileId)) {
                        purchase = item
                    }
                }
            }

            if (purchase != null) {
                helper.log("找到订单，回调成功")

                // The matched purchase is reported as a success without being acknowledged on this
                // path.
                helper.onPurchaseSuccess(purchase)
            } else {
                // 没找到对应的交易，判定订阅作废
                helper.finishWithError(-6, "Cancel pay, abnormal exit.")
            }
        }


    }

}

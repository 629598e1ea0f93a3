/*
 * Wraps the Amazon in-app purchasing service in suspend functions that return ApiResult values.
 * One listener, registered on the UI thread when the helper is built, receives every asynchronous
 * response. Product-data and purchase responses are matched to waiting callbacks by request id. A
 * response that arrives before its callback is registered is parked in a map, and the later
 * registration picks it up from there. User-data and purchase-update queries each use a single
 * nullable callback field, so only one of each can be pending and a second caller gets a failure
 * result at once. Fetched user data is cached and reused.
 */
package com.wellevex.nosdk.channel.pay.helper

import android.content.Context
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserData
import com.amazon.device.iap.model.UserDataResponse
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.utils.SafeResumer
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.suspendCoroutine

/**
 * 亚马逊支付帮助类
 */
class AmazonIapHelper(context: Context) {

    private val tag = "AmazonIAP"
    /**
     * Cached user data. Both user-data paths write it, and once it is set, getAmazonUserData
     * returns it without calling the service.
     */
    private var userData: UserData? = null

    /**
     * 用户信息获取回调
     */
    private var userDataCallback: OnSdkSingleCallback<UserDataResponse?>? = null
    /**
     * Kept apart from userDataCallback so that a background refresh and an awaited query can both
     * be served by the same onUserDataResponse.
     */
    private var asyncUserDataCallback: OnSdkSingleCallback<UserDataResponse?>? = null

    /**
     * 待完成订单获取回调
     */
    private var purchaseUpdatesCallback: OnSdkSingleCallback<PurchaseUpdatesResponse?>? = null

    /**
     * 产品信息回调
     */
    private var productDataCallbacks =
        ConcurrentHashMap<String, OnSdkSingleCallback<ProductDataResponse>>()

    /**
     * Product responses that arrived before their callback was registered, keyed by the request id
     * string. requestProductData removes each entry when it consumes it.
     */
    private var productDataResponses = ConcurrentHashMap<String, ProductDataResponse>()

    /**
     * 支付回调
     */
    private var payCallbacks = ConcurrentHashMap<String, OnSdkSingleCallback<PurchaseResponse>>()

    /**
     * Purchase responses that arrived before registerPayCallback ran, keyed by request id and
     * consumed the same way.
     */
    private var purchaseResponses = ConcurrentHashMap<String, PurchaseResponse>()

    companion object {

        private var instance: AmazonIapHelper? = null

        // Creates the helper on the first call. Later calls ignore the context argument and return
        // the same instance.
        fun getInstance(context: Context): AmazonIapHelper {

            if (instance == null) {
                instance = AmazonIapHelper(context)
            }

            return instance!!
        }

        // Pending purchases are enabled after the listener is registered. Any exception is only
        // printed, so the constructor still completes.
        private fun registerListener(context: Context, helper: AmazonIapHelper) {
            try {
                PurchasingService.registerListener(context, helper.listener)
                // support deferred purchases
                PurchasingService.enablePendingPurchases()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 亚马逊支付服务监听
     */
    private val listener: PurchasingListener = object : PurchasingListener {
        // Removing the callback before invoking it delivers each response at most once. When no
        // callback is waiting yet, the response is stored for requestProductData to find.
        override fun onProductDataResponse(productDataResponse: ProductDataResponse?) {
            LogUtils.d("$tag, onProductDataResponse: $productDataResponse")
            if (productDataResponse != null) {
                val requestId = productDataResponse.requestId.toString()
                val callback = productDataCallbacks.remove(requestId)
                if (callback != null) {
                    LogUtils.d("$tag, find productData callback[$requestId], callback data")
                    callback.onCallback(productDataResponse)
                } else {
                    LogUtils.d("$tag, not find productData callback[$requestId], save productDataResponse to temp")
                    productDataResponses[requestId] = productDataResponse
                }
            }
        }

        // Same match-or-park scheme as product data, using payCallbacks and purchaseResponses.
        override fun onPurchaseResponse(purchaseResponse: PurchaseResponse?) {
            LogUtils.d("$tag, onPurchaseResponse: $purchaseResponse")
            if (purchaseResponse != null) {
                val requestId = purchaseResponse.requestId.toString()
                val callback = payCallbacks.remove(requestId)
                if (callback != null) {
                    LogUtils.d("$tag, find purchase callback[$requestId], callback data")
                    callback.onCallback(purchaseResponse)
                } else {
                    LogUtils.d("$tag, not find purchase callback[$requestId], save purchaseResponse to temp")
                    purchaseResponses[requestId] = purchaseResponse
                }
            }
        }

        // Single-slot delivery: the waiting callback is invoked and then cleared. If no query is
        // pending, the response is only logged and dropped.
        override fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse?) {
            LogUtils.d("$tag, onPurchaseUpdatesResponse: $purchaseUpdatesResponse")
            purchaseUpdatesCallback?.let {
                it.onCallback(purchaseUpdatesResponse)
                purchaseUpdatesCallback = null
            }
        }

        // The same response is handed to both the awaited query and the background refresh, if
        // present, and each slot is cleared after use.
        override fun onUserDataResponse(userDataResponse: UserDataResponse?) {
            LogUtils.d("$tag, onUserDataResponse: $userDataResponse")
            userDataCallback?.let {
                it.onCallback(userDataResponse)
                userDataCallback = null
            }
            asyncUserDataCallback?.let {
                it.onCallback(userDataResponse)
                asyncUserDataCallback = null
            }
        }

    }

    init {
        // 初始化监听
        LogUtils.d("AmazonIAP, init amazon iap helper")
        // Registration is posted to the UI thread rather than done inline in the constructor.
        ThreadHelper.postUIThread {
            registerListener(context, this)
        }
    }


    /**
     * Maps a marketplace country code to a Locale for the currency lookup. Any other code becomes
     * a country-only locale, e.g. "SG" gives Locale("", "SG").
     */
    private fun toLocale(marketplace: String): Locale {
        return when (marketplace) {
            "DE" -> Locale.GERMANY
            "FR" -> Locale.FRANCE
            "US" -> Locale.US
            "IT" -> Locale.ITALY
            "JP" -> Locale.JAPAN
            "GB" -> Locale.UK
            "CA" -> Locale.CANADA
            "ES" -> Locale("es", "ES")
            "IN" -> Locale("en", "IN")
            "MX" -> Locale("es", "MX")
            "AU" -> Locale("en", "AU")
            "BR" -> Locale("pt", "BR")
            else -> Locale("", marketplace)
        }
    }

    /**
     * Strips commas, no-break spaces and dots, then drops one leading zero. For example,
     * "1,299.00" becomes "129900", "0.99" becomes "099" and then "99", and "$1.99" becomes "$199".
     * The result is only used to find a matching currency symbol, not as an amount.
     */
    fun normalizePrice(price: String): String {
        var new = price
        new = new.replace(",", "")
            .replace('\u00A0'.toString(), "")
            .replace(".", "")
        LogUtils.d("price = $price, after handle => $new")
        if (new.startsWith("0")) {
            // 进行修正，价格里移除开头的0
            new = new.substring(1)
            LogUtils.d("the price start with 0, handle => $new")
        }
        return new
    }


    /**
     * 更新亚马逊用户信息
     */
    fun updateAmazonUserData() {
        LogUtils.d("$tag, asyncUpdateAmazonUserData")
        // While a refresh is pending, further calls return immediately instead of issuing another
        // request.
        if (asyncUserDataCallback != null) {
            LogUtils.d("$tag doing asyncUpdateUserData, ignore")
            return
        }

        asyncUserDataCallback = object : OnSdkSingleCallback<UserDataResponse?> {
            override fun onCallback(data: UserDataResponse?) {
                // A null or unsuccessful response leaves the cache unchanged.
                val newUserData =
                    if (data != null && data.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) data.userData else null
                if (newUserData == null) {
                    return
                }

                // 比较两次用户ID和marketplace是否相同，不相同，则更新用户信息?
                if (userData?.userId == newUserData.userId && userData?.marketplace == newUserData.marketplace) {
                    LogUtils.d("$tag asyncUpdateAmazonUserData not need update userData")
                    return
                } else {
                    LogUtils.d("$tag asyncUpdateAmazonUserData update userData, old[$userData] => new[$newUserData]")
                    userData = newUserData
                }
            }
        }
        LogUtils.d("$tag, call amazon getUserData")
        try {
            PurchasingService.getUserData()
        } catch (e: Exception) {
            e.printStackTrace()
            // Clears the slot so that a later call can retry after getUserData throws.
            asyncUserDataCallback = null
        }
    }

    /**
     * 获取亚马逊用户信息
     */
    suspend fun getAmazonUserData(): ApiResult<UserData> {
        // 有缓存，直接返回
        if (userData != null) {
            LogUtils.d("$tag getAmazonUserData, use tempUserData=$userData")
            return ApiResult<UserData>().apply {
                success = true
                data = userData
            }
        }

        // A concurrent caller gets a result with success left false instead of waiting for the
        // pending request.
        if (userDataCallback != null) {
            return ApiResult<UserData>().apply {
                message = "get user data failed, doing getting user data"
            }
        }

        // Suspends until onUserDataResponse invokes the callback set below, or until the exception
        // path resumes it.
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            userDataCallback = object : OnSdkSingleCallback<UserDataResponse?> {
                override fun onCallback(data: UserDataResponse?) {
                    val result = ApiResult<UserData>()
                    // The message carries the request status text even when the result succeeds.
                    result.message = data?.requestStatus?.toString() ?: "unknown error"
                    if (data != null && data.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) {
                        result.success = true
                        result.data = data.userData
                        val newUserData = data.userData
                        // 比较两次用户ID和Marketplace是否相同，不相同，则更新用户信息
                        if (userData?.userId == newUserData.userId && userData?.marketplace == newUserData.marketplace) {
                            LogUtils.d("$tag getAmazonUserData not need update userData")
                            // Returns early after resuming, so the trailing resume is not reached.
                            // Each path resumes exactly once.
                            resumer.resume(result)  // 中断后续流程
                            return
                        } else {
                            LogUtils.d("$tag getAmazonUserData update userData, old[$userData] => new[$newUserData]")
                            userData = newUserData
                        }
                    }
                    resumer.resume(result)
                }
            }
            try {
                PurchasingService.getUserData()
            } catch (e: Exception) {
                e.printStackTrace()
                userDataCallback = null
                resumer.resume(ApiResult<UserData>().apply {
                    message = "getUserData exception: ${e.message}"
                })
            }
        }
    }

    /**
     * 获取亚马逊商品信息
     */
    suspend fun getAmazonProductData(skus: Set<String>): ApiResult<Map<String, Product>> {
        // An empty set fails without contacting the service.
        if (skus.isEmpty()) {
            return ApiResult<Map<String, Product>>().apply {
                message = "get product data failed, product ids is empty"
            }
        }

        // Queries go out in batches of at most 100 SKUs, run one after another. For example, 250
        // SKUs make three queries of 100, 100 and 50.
        val skuList = skus.chunked(100)
        LogUtils.d("$tag, getAmazonProductData, sku count = ${skus.size}, queryCount = ${skuList.size}")


        val result = ApiResult<Map<String, Product>>()

        val data = hashMapOf<String, Product>()

        for (list in skuList) {
            val res = queryProductData(list.toSet())
            // success becomes true if any batch succeeds and stays true afterwards. Products from
            // every batch that returned data are merged.
            if (res?.requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                result.success = true
            }
            res?.productData?.let {
                data.putAll(it)
            }
            // The message is updated only while no batch has succeeded, so it holds the status of
            // the latest failure before the first success.
            if (!result.success) {
                result.message = res?.requestStatus?.toString() ?: "unknown error"
            }
        }
        result.data = data
        return result
    }

    /**
     * Returns null when getProductData throws. Otherwise it returns the raw response, whatever its
     * status.
     */
    private suspend fun queryProductData(skus: Set<String>): ProductDataResponse? {
        return suspendCoroutine { continuation ->
            LogUtils.d("$tag, getProductData: $skus")
            val resumer = SafeResumer(continuation)
            val productDataCallback = ProductDataCallback(resumer)
            try {
                // The request id is known only after the call returns, and the listener may
                // already have parked the response. requestProductData checks for that case before
                // registering.
                val requestId = PurchasingService.getProductData(skus).toString()
                requestProductData(requestId, productDataCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                resumer.resume(null)
            }
        }
    }


    /**
     * Either consumes a parked response at once or stores the callback for the listener to invoke.
     * Each request id is served once.
     */
    private fun requestProductData(
        requestId: String,
        callback: OnSdkSingleCallback<ProductDataResponse>
    ) {
        // 首先查找是否已经有相关的保存数据，有，则直接返回结果
        val res = productDataResponses.remove(requestId)
        if (res != null) {
            // 已经有保存的数据，直接调用callback, 并从map中移除数据
            LogUtils.d("$tag,productDataCallbackData contains requestId[$requestId], callback data")
            callback.onCallback(res)
        } else {
            LogUtils.d("$tag, add productData requestId[$requestId] callback to map")
            productDataCallbacks[requestId] = callback
        }
    }


    /**
     * Only one purchase-updates query may be pending; a concurrent caller fails immediately.
     */
    suspend fun getAmazonPurchaseUpdates(): ApiResult<PurchaseUpdatesResponse> {
        if (purchaseUpdatesCallback != null) {
            return ApiResult<PurchaseUpdatesResponse>().apply {
                message = "getPurchaseUpdates failed, doing query"
            }
        }
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            purchaseUpdatesCallback = PurchaseUpdatesCallback(resumer)
            try {
                // Passing true asks the service to return updates from the beginning rather than
                // only those since the last query.
                PurchasingService.getPurchaseUpdates(true)
            } catch (e: Exception) {
                e.printStackTrace()
                purchaseUpdatesCallback = null  // 需要重置为null
                resumer.resume(ApiResult<PurchaseUpdatesResponse>().apply {
                    message = "getPurchaseUpdates exception: ${e.message}"
                })
            }
        }
    }

    /**
     * Candidates are tried in order: the code's symbol in the marketplace locale, its symbol in
     * the default locale, then the bare code, then extras. IN and MX also append all US candidates
     * by recursion, which is how "$" prices are matched there.
     */
    private fun getCurrencyInfos(marketplace: String): List<CurrencyInfo> {
        val locale = toLocale(marketplace)
        val currency = Currency.getInstance(locale)
        val infos = mutableListOf<CurrencyInfo>()
        infos.add(CurrencyInfo(currency.currencyCode, currency.getSymbol(locale)))
        infos.add(CurrencyInfo(currency.currencyCode, currency.symbol))
        infos.add(CurrencyInfo(currency.currencyCode, currency.currencyCode))

        when (marketplace) {
            "CA" -> {
                // CA默认货币CAD，无法显示为CDN$
                infos.add(CurrencyInfo(currency.currencyCode, "CDN$"))
            }

            "IN" -> {
                // IN默认貨幣	印度卢比以及普通$
                infos.addAll(getCurrencyInfos("US"))
            }

            "MX" -> infos.addAll(getCurrencyInfos("US"))
        }
        return infos
    }

    /**
     * Mirrors requestProductData for purchases: a parked response is delivered at once, otherwise
     * the callback waits in payCallbacks.
     */
    private fun registerPayCallback(
        requestId: String,
        callback: OnSdkSingleCallback<PurchaseResponse>
    ) {
        // 首先查找是否已经有相关的保存数据，有，则直接返回结果
        val res = purchaseResponses.remove(requestId)
        if (res != null) {
            // 已经有保存的数据，直接调用callback, 并从map中移除数据
            LogUtils.d("$tag,payCallbackData contains requestId[$requestId], callback data")
            callback.onCallback(res)
        } else {
            LogUtils.d("$tag, add pay requestId[$requestId] callback to map")
            payCallbacks[requestId] = callback
        }
    }

    /**
     * 支付
     * @param productId 亚马逊商店产品ID
     */
    suspend fun payAmazon(productId: String): ApiResult<PurchaseResponse> {
        LogUtils.d("$tag, payAmazon: $productId")
        // Resumes through PurchaseCallback once the listener or a parked response delivers the
        // result for this request id.
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            val purchaseCallback = PurchaseCallback(resumer)
            try {
                val requestId = PurchasingService.purchase(productId).toString()
                registerPayCallback(requestId, purchaseCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                resumer.resume(ApiResult<PurchaseResponse>().apply {
                    // The exception path uses the same code as an unmapped status in
                    // PurchaseCallback.
                    code = 10010
                    message = "pay exception: ${e.message}"
                })
            }
        }
    }


    /**
     * 亚马逊支付消费
     */
    fun notifyFulfillment(receiptId: String) {
        try {
            // Always reports the receipt as FULFILLED. Exceptions are printed and not reported to
            // the caller.
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取货币信息
     */
    fun getCurrencyInfo(marketplace: String, price: String): CurrencyInfo? {
        // A blank price returns null without any currency lookup.
        if (price.isBlank()) {
            return null
        }

        var findCurrencyInfo: CurrencyInfo? = null
        val newPrice = normalizePrice(price)
        for (currencyInfo in getCurrencyInfos(marketplace)) {
            try {
                // 价格替换掉code或者symbol，在转换成Double. 转换成功，找到货币信息
                newPrice.replace(currencyInfo.symbol, "").toDouble()
                findCurrencyInfo = currencyInfo
                break
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        LogUtils.d("$tag, getCurrencyInfo: marketplace: $marketplace, price: $price, findCurrencyInfo => $findCurrencyInfo")
        return findCurrencyInfo
    }

    /**
     * 亚马逊货币信息
     */
    class CurrencyInfo(
        val code: String,   //货币代码，如USD，SGD等
        val symbol: String  //货币符号，如 $
    ) {
        override fun toString(): String {
            return "CurrencyInfo(currencyCode='$code', currencySymbol='$symbol')"
        }
    }


    /**
     * 产品信息回调
     */
    private class ProductDataCallback(private val resumer: SafeResumer<ProductDataResponse?>) :
        OnSdkSingleCallback<ProductDataResponse> {
        /**
         * Passes the response through unchanged. Status checks are left to getAmazonProductData.
         */
        override fun onCallback(data: ProductDataResponse) {
            resumer.resume(data)
        }

    }

    private class PurchaseUpdatesCallback(private val resumer: SafeResumer<ApiResult<PurchaseUpdatesResponse>>) :
        OnSdkSingleCallback<PurchaseUpdatesResponse?> {
        /**
         * Marks the result successful whatever the response's status, even when the response is
         * null, so callers must inspect the data's own request status.
         */
        override fun onCallback(data: PurchaseUpdatesResponse?) {
            resumer.resume(ApiResult<PurchaseUpdatesResponse>().apply {
                success = true
                this.data = data
            })
        }
    }

    private class PurchaseCallback(private val resumer: SafeResumer<ApiResult<PurchaseResponse>>) :
        OnSdkSingleCallback<PurchaseResponse> {
        override fun onCallback(data: PurchaseResponse) {
            // Only SUCCESSFUL carries the response as data. Any other status yields a failed
            // result with a message and a numeric code.
            val result = ApiResult<PurchaseResponse>()
            if (data.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                result.data = data
                result.success = true
            } else {
                result.message = data.requestStatus?.toString() ?: "unknown error"
                // Each known failure status gets its own code, e.g. ALREADY_PURCHASED maps to
                // 10023. Any other status, including null, maps to 10010.
                result.code = when (data.requestStatus) {
                    PurchaseResponse.RequestStatus.INVALID_SKU -> 10007
                    PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> 10023
                    PurchaseResponse.RequestStatus.PENDING -> 10012
                    PurchaseResponse.RequestStatus.NOT_SUPPORTED -> 10027
                    PurchaseResponse.RequestStatus.FAILED -> 10009
                    else -> 10010
                }
            }
            resumer.resume(result)
        }
    }

}

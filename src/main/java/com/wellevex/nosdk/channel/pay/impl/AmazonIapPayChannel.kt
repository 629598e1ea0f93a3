/*
 * Implements the Amazon in-app purchase pay channel: it buys a SKU through AmazonIapHelper, turns
 * the returned receipt and user data into a PurchaseInfo, fulfils it on consume, and restores
 * consumable purchases from Amazon purchase updates. Product prices are fetched from Amazon,
 * scaled to whole numbers and cached in the product table, which startPay and queryPurchases read
 * first, falling back to queryProductDetails on a miss. Orders are linked to Amazon by storing the
 * Amazon user id in channelOrderInfo before purchase and the receipt id in channelOrderId after,
 * so a restore can match them back. Each pay step is reported to BiReporter under the pay_track
 * event.
 */
package com.wellevex.nosdk.channel.pay.impl

import android.content.Context
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.channel.pay.helper.AmazonIapHelper
import com.wellevex.nosdk.data.database.table.ChannelProductInfoTable
import com.wellevex.nosdk.data.database.table.Order
import org.json.JSONObject

internal class AmazonIapPayChannel(private val context: Context) : PayChannelApi {
    private val logTag = "AmazonIAP"
    /**
     * Every Amazon call in this class goes through this one shared helper instance, so user data
     * it holds is shared with reset().
     */
    private val payHelper: AmazonIapHelper = AmazonIapHelper.getInstance(this.context)
    /**
     * Both DAOs are read once at construction; if DatabaseHolder has no database then they stay
     * null for this object's life, and every cache lookup, insert and order update below is
     * skipped through the ?. calls.
     */
    private val productDao =
        com.wellevex.nosdk.data.database.DatabaseHolder.database?.productInfoDao()
    private val orderDao =
        com.wellevex.nosdk.data.database.DatabaseHolder.database?.orderDao()

    /**
     * Runs one purchase for the SKU carried in payChannelParam.accountId and returns a filled
     * PurchaseInfo, a failure with the helper's own code and message, or code 10010 when the
     * purchase succeeded without a receipt or user data.
     */
    override suspend fun startPay(payChannelParam: PayOrderState): ApiResult<PurchaseInfo> {
        var amazonUserData: UserData? = null
        // The Amazon user id is written into the order's channelOrderInfo before buying so
        // queryPurchases can later find this order by SKU and user even if the receipt id never
        // reaches the table; with no user data the order is left unchanged.
        val order = payChannelParam.orderRecord?.apply {
            amazonUserData = payHelper.getAmazonUserData().data
            val amazonUserId = amazonUserData?.userId
            amazonUserId?.let {
                channelOrderInfo = amazonUserId
                LogUtils.d("$logTag, add amazonUserId to db order")
                orderDao?.updateOrder(this)
            }
        }

        // This stays null when no user data was fetched above; the success branch then builds it
        // from the purchase's own user data.
        var traceExtra = amazonUserData?.let {
            hashMapOf<String, Any?>(
                "amazon_user_id" to it.userId,
                "amazon_market" to it.marketplace
            )
        }
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.PayEventBuilder.buildOrderInfoStep("pay_amazon", order, traceExtra)
        )
        val result = ApiResult<PurchaseInfo>()
        val purchaseReceipt = payHelper.payAmazon(payChannelParam.accountId)
        val receipt = purchaseReceipt.data?.receipt
        val userData = purchaseReceipt.data?.userData
        if (!purchaseReceipt.success) {
            result.message = purchaseReceipt.message
            result.code = purchaseReceipt.code
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.PayEventBuilder.buildOrderInfoStep("pay_amazon_fail", order, traceExtra, purchaseReceipt.message)
            )
        } else if (receipt == null|| userData == null) {
            result.message = "receipt or userData is null"
            result.code = 10010
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.PayEventBuilder.buildOrderInfoStep("pay_amazon_fail", order, traceExtra, result.message)
            )
        } else {
            val purchaseInfo = PurchaseInfo(ChannelType.PAY_AMAZON_IAP).apply {
                // Price comes from the cached product row first; on a miss it is fetched from
                // Amazon, and that query also refills the cache.
                val lookUp = productDao?.findProductInfo(
                    ChannelType.PAY_AMAZON_IAP.channelId,
                    payChannelParam.accountId
                )
                // The trace's symbol_price is the cached row's extra, which queryProductDetails
                // fills with Amazon's raw price string, or the same string from a fresh query.
                var tmpSymbol: String? = ""
                if (lookUp != null) {
                    LogUtils.d("$logTag, use db query result data[${lookUp.productId}, ${lookUp.currencyCode}, ${lookUp.price}]")
                    price = lookUp.price
                    priceCurrencyCode = lookUp.currencyCode
                    tmpSymbol = lookUp.extra
                } else {
                    LogUtils.d("$logTag, db not find: amazon[${payChannelParam.accountId}], query productInfo")
                    val ids = listOf(payChannelParam.accountId)
                    val productDetails = queryProductDetails(ids)
                    val detail = productDetails.data?.firstOrNull()
                    detail?.let {
                        LogUtils.d("$logTag use query result data[${it.productName}], ${it.accountId}, ${it.orderTime}")
                        // queryProductDetails stores the currency code in accountId, the scaled
                        // price in orderTime and the raw price string in description, so they are
                        // read back in that sense; with no detail the price fields keep their
                        // defaults.
                        priceCurrencyCode = it.accountId
                        price = it.orderTime
                        tmpSymbol = it.description
                    }
                }

                if (traceExtra == null) {
                    traceExtra = hashMapOf<String, Any?>(
                        "amazon_user_id" to userData.userId,
                        "amazon_market" to userData.marketplace
                    )
                }
                traceExtra["symbol_price"] = tmpSymbol
                traceExtra["price"] = price

                // purchaseToken and channelOrderId both get the Amazon receipt id; consumePurchase
                // later passes purchaseToken to notifyFulfillment.
                sdkAccountId = payChannelParam.orderId
                sdkOrderId = payChannelParam.purchaseToken
                purchaseToken = receipt.receiptId
                channelProductId = receipt.sku
                channelOrderId = receipt.receiptId
                channelOrderInfo = toJsonString(priceCurrencyCode, price, receipt, userData)
                // Putting the receipt id on the order record is what findOrderByChannelOrderId in
                // queryPurchases matches on.
                order?.channelOrderId = channelOrderId
            }
            result.data = purchaseInfo
            result.success = true
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.PayEventBuilder.buildOrderInfoStep("pay_amazon_success", order, traceExtra)
            )
        }
        return result
    }

    /**
     * Builds the channel order info JSON; returns an empty string if it cannot be built.
     */
    private fun toJsonString(currencyCode: String?, price: Long?, receipt: Receipt, userData: UserData): String {
        return try {
            val json = JSONObject()
            // JSONObject.put with a null value removes the key, so a missing currency or price is
            // simply absent from the JSON.
            json.put("currency", currencyCode)
            json.put("price", price)
            json.put("receiptId", receipt.receiptId)
            json.put("userId", userData.userId)
            json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Marks the receipt in purchaseToken as fulfilled with Amazon and always reports success,
     * since nothing is read back from notifyFulfillment.
     */
    override suspend fun consumePurchase(purchaseInfo: PurchaseInfo): ApiResult<Any> {
        payHelper.notifyFulfillment(purchaseInfo.purchaseToken)
        val result = ApiResult<Any>()
        result.success = true
        return result
    }

    /**
     * Fetches Amazon product data for the given SKUs, converts each product to a PayOrderInfo with
     * a scaled whole-number price and writes the same values to the product cache. The marketplace
     * is needed for currency and scaling, so failing to get user data fails the whole query.
     */
    override suspend fun queryProductDetails(channelProductIds: List<String>): ApiResult<ArrayList<PayOrderInfo>> {
        val amazonUserResult = payHelper.getAmazonUserData()
        val amazonUserData = amazonUserResult.data
        val result = ApiResult<ArrayList<PayOrderInfo>>()
        if (!amazonUserResult.success || amazonUserData == null) {
            LogUtils.d("$logTag, get amazon user data failed, queryProductDetail failed.")
            result.message = "get currency info failed."
        } else {
            // Blank ids are dropped and duplicates collapse in the set, so an all-blank list
            // reaches getAmazonProductData as an empty set.
            val skus = HashSet<String>()
            channelProductIds.forEach {
                if (it.isNotBlank()) skus.add(it)
            }
            val productResult = payHelper.getAmazonProductData(skus)
            val amazonProducts = productResult.data
            if (!productResult.success) {
                result.message = "get amazon product fail, ${productResult.message}"
            } else if (amazonProducts.isNullOrEmpty()) {
                result.message = "amazon product data is empty"
            } else {
                // Currency info is resolved once, from the marketplace and the first product's
                // price string, and the same code and symbol are then applied to every product.
                val firstProduct = amazonProducts.values.firstOrNull()
                val productPrice = firstProduct?.price ?: ""
                val marketplace = amazonUserData.marketplace
                val currencyInfo = payHelper.getCurrencyInfo(marketplace, productPrice)
                // scale factor applied to the parsed price
                val multiplicator = when (marketplace) {
                    "JP" -> {
                        // For example a normalized JP price of 120 gives 120 × 1,000,000 =
                        // 120000000, while 4.99 in any other marketplace gives 4.99 × 10,000 =
                        // 49900 after toLong truncation.
                        1_000_000
                    }
                    else -> {
                        10_000
                    }
                }
                val list = ArrayList<PayOrderInfo>(amazonProducts.size)
                val ps = ArrayList<ChannelProductInfoTable>(amazonProducts.size)
                amazonProducts.forEach {
                    val order = PayOrderInfo()
                    val product = it.value
                    if (product != null) {
                        // Fields are reused: productName carries the SKU, orderNo the title,
                        // description the price string and priceText the product description;
                        // token keeps the whole product JSON.
                        order.productName = product.sku
                        order.orderNo = product.title
                        order.description = product.price
                        order.priceText = product.description
                        order.token = product.toJSON().toString()
                        // Without currency info, accountId, currency and orderTime keep their
                        // defaults, and those defaults are what get cached below.
                        if (currencyInfo != null) {
                            order.accountId = currencyInfo.code
                            order.currency = currencyInfo.symbol
                            try {
                                val normalizePrice = payHelper.normalizePrice(product.price)
                                    order.orderTime = (normalizePrice.replace(currencyInfo.symbol, "")
                                        .toDouble()
                                        .times(multiplicator)
                                        .toLong())
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // A null product still adds a PayOrderInfo with default fields and a matching
                    // cache row.
                    list.add(order)

                    val info = ChannelProductInfoTable()
                    info.productId = order.productName
                    info.price = order.orderTime
                    info.currencyCode = order.accountId
                    info.channelId = ChannelType.PAY_AMAZON_IAP.channelId
                    info.extra = order.description
                    ps.add(info)
                }
                // All rows go to the cache in one call; startPay and queryPurchases look them up
                // by channel id and SKU.
                productDao?.insertTables(ps)

                LogUtils.d("$logTag, queryProductDetail success")
                result.success = true
                result.data = list
                result.message = "success"
            }
        }
        return result
    }

    /**
     * Restores consumable purchases reported by Amazon purchase updates.
     */
    override suspend fun queryPurchases(): ApiResult<ArrayList<PurchaseInfo>> {
        val result = ApiResult<ArrayList<PurchaseInfo>>()
        val purchaseUpdateRes = payHelper.getAmazonPurchaseUpdates()
        val response: PurchaseUpdatesResponse? = purchaseUpdateRes.data
        if (!purchaseUpdateRes.success) {
            result.message = purchaseUpdateRes.message
        } else if (response == null || response.requestStatus != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            result.message = "query purchase update fail"
        } else {
            val userData = response.userData
            val receiptItems = response.receipts
            // An empty receipt list counts as a failure, not as a successful empty result.
            if (receiptItems.isNullOrEmpty()) {
                result.message = "receipts is null or empty"
            } else if (userData == null) {
                result.message = "receipts user data is null"
            } else {
                LogUtils.d("$logTag, handle PurchaseUpdatesResponse: $response")
                // Receipts whose SKU is not cached are collected by SKU so one queryProductDetails
                // call can price them afterwards; two such receipts with the same SKU keep only
                // the later one in this map.
                val skus = HashMap<String, Receipt>()
                val list = ArrayList<PurchaseInfo>(receiptItems.size)
                receiptItems.forEach { receipt ->
                    if (receipt.productType != ProductType.CONSUMABLE) {
                        // only consumable receipts are processed
                        LogUtils.d("$logTag, not consumable, pass. receipt[$receipt]")
                    } else {
                        // Only consumable receipts get here, so non-consumables appear neither in
                        // the result nor in the trace.
                        val productInfo = productDao?.findProductInfo(
                            ChannelType.PAY_AMAZON_IAP.channelId,
                            receipt.sku
                        )
                        if (productInfo == null) {
                            LogUtils.d("$logTag, db not find[${receipt.sku}]")
                            skus[receipt.sku] = receipt
                        } else {
                            val item = PurchaseInfo(ChannelType.PAY_AMAZON_IAP)
                            item.price = productInfo.price
                            item.priceCurrencyCode = productInfo.currencyCode
                            item.channelProductId = receipt.sku
                            item.purchaseToken = receipt.receiptId
                            item.channelOrderId = receipt.receiptId
                            item.channelOrderInfo = toJsonString(
                                productInfo.currencyCode,
                                productInfo.price,
                                receipt, userData
                            )
                            // An order is matched first by receipt id, as set in startPay;
                            // otherwise updateChannelInfo is called with channel, SKU and Amazon
                            // user id, the user id startPay stored, and any order it returns
                            // supplies the SDK ids; with no match both stay unset.
                            var findOrder: Order? = orderDao?.findOrderByChannelOrderId(receipt.receiptId)
                            if (findOrder != null) {
                                LogUtils.d("$logTag,use receiptId find order[$findOrder], read order info")
                                item.sdkAccountId = findOrder.accountId
                                item.sdkOrderId = findOrder.orderId
                            } else {
                                findOrder =
                                    orderDao?.updateChannelInfo(
                                        ChannelType.PAY_AMAZON_IAP.channelId,
                                        receipt.sku,
                                        userData.userId
                                    )
                                if (findOrder != null) {
                                    LogUtils.d("$logTag,use amazonUserId and productId find order[$findOrder], read order info")
                                    item.sdkAccountId = findOrder.accountId
                                    item.sdkOrderId = findOrder.orderId
                                }
                            }

                            BiReporter.logSdkEventDefault(
                                "pay_track",
                                PayReportBuilder.PayEventBuilder.buildAmazonPurchaseStep(
                                    "amazon_restore_order", userData.userId, userData.marketplace, item, productInfo.extra
                                )
                            )
                            list.add(item)
                        }
                    }
                }
                // When every consumable receipt was priced from the cache, no product query is
                // made.
                if (skus.isEmpty()) {
                    result.success = true
                    result.data = list
                } else {
                    val skuList = skus.keys.toList()
                    // A failed query is only logged; receipts it did not price still get restored,
                    // as below.
                    val detailsRes = queryProductDetails(skuList)
                    LogUtils.d("$logTag, queryProduct, msg=${detailsRes.message}")
                    val productDetailsList = detailsRes.data
                    skus.forEach { entry ->
                        val item = PurchaseInfo(ChannelType.PAY_AMAZON_IAP)
                        val productInfo = findProduct(entry.key, productDetailsList)
                        LogUtils.d("$logTag, findProduct => $productInfo")
                        // Without product details the item gets price 0 and an empty currency
                        // code, while toJsonString simply omits both keys.
                        item.price = productInfo?.orderTime?: 0L
                        item.priceCurrencyCode = productInfo?.accountId?: ""
                        item.channelProductId = entry.key
                        item.purchaseToken = entry.value.receiptId
                        item.channelOrderId = entry.value.receiptId
                        item.channelOrderInfo = toJsonString(
                            productInfo?.accountId, productInfo?.orderTime, entry.value, userData
                        )
                        // Same two-step order matching as for cached receipts above.
                        var findOrder: Order? = orderDao?.findOrderByChannelOrderId(entry.value.receiptId)
                        if (findOrder != null) {
                            LogUtils.d("$logTag,use receiptId find order[$findOrder], read order info")
                            item.sdkAccountId = findOrder.accountId
                            item.sdkOrderId = findOrder.orderId
                        } else {
                            findOrder =
                                orderDao?.updateChannelInfo(
                                    ChannelType.PAY_AMAZON_IAP.channelId,
                                    entry.key,
                                    userData.userId
                                )
                            if (findOrder != null) {
                                LogUtils.d("$logTag,use amazonUserId and productId find order[$findOrder], read order info")
                                item.sdkAccountId = findOrder.accountId
                                item.sdkOrderId = findOrder.orderId
                            }
                        }

                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.PayEventBuilder.buildAmazonPurchaseStep(
                                "amazon_restore_order", userData.userId, userData.marketplace, item, productInfo?.description ?: ""
                            )
                        )
                        list.add(item)
                    }
                    result.success = true
                    result.data = list
                }
            }
        }
        return result
    }

    /**
     * Asks the shared helper to update its Amazon user data; nothing else in this class is reset.
     */
    fun reset() {
        payHelper.updateAmazonUserData()
    }

    /**
     * Linear search by productName, which queryProductDetails sets to the SKU; returns the first
     * match, or null for a null list or no match.
     */
    private fun findProduct(productId: String?, products: List<PayOrderInfo>?): PayOrderInfo? {
        var product: PayOrderInfo? = null
        if (products != null) {
            val iter = products.iterator()
            while (iter.hasNext()) {
                product = iter.next()
                if (product.productName == productId) {
                    LogUtils.d("find the product")
                    break
                }
                // Clearing here makes a list without a match end with null rather than its last
                // element.
                product = null
            }
        }
        return product
    }
}

/*
 * Wraps the Samsung IAP helper as a coroutine-based payment channel for starting a payment,
 * consuming a purchase, querying product details and listing owned purchases. Each suspend method
 * creates an empty ApiResult and passes the helper a listener that holds that result and a
 * SafeResumer. The listener fills in the result in its callback and resumes the suspended caller.
 * When the helper call returns false straight away, the method resumes right away with a failure
 * instead. The pass-through JSON that startPay builds is parsed again when payment and owned-list
 * callbacks rebuild PurchaseInfo.
 */
package com.wellevex.nosdk.channel.pay.impl

import android.app.Activity
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.utils.SafeResumer
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject
import java.util.ArrayList
import kotlin.coroutines.suspendCoroutine

/**
 * Only the package name and the helper instance are taken from the Activity; the Activity itself
 * is not stored as a field.
 */
class SamsungPayChannel(mActivity: Activity) : PayChannelApi {

    companion object

    /**
     * Sent as "bundleID" inside the pass-through JSON of every payment.
     */
    private val packageName = mActivity.packageName
    /**
     * The single helper that all four operations go through, obtained from the helper's
     * getInstance.
     */
    private val helper : IapHelper = IapHelper.getInstance(mActivity)

    init {
        // The operation mode is read from GameConfig once, at construction, so a later change to
        // the flag does not affect an existing channel.
        if (GameConfig.isSamsungPayTestMode) {
            LogUtils.e("三星支付测试模式")
            helper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST)
        } else {
            helper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION)
        }
    }

    /**
     * Turns one payment callback into an ApiResult<PurchaseInfo> and resumes the coroutine waiting
     * in startPay.
     */
    private class PaymentListener(
        private val payChannelParam: PayOrderState,
        private val result: ApiResult<PurchaseInfo>,
        private val resumer: SafeResumer<ApiResult<PurchaseInfo>>
    ) : OnPaymentListener {
        override fun onPayment(errorVO: ErrorVo?, purchaseVo: PurchaseVo?) {
            LogUtils.d("Samsung payment callback.")
            val purchaseInfo = PurchaseInfo(ChannelType.PAY_SAMSUNG_IAP)
            // Defaults copied from the order state, using the same mapping startPay writes into
            // the pass-through JSON; they stay in place if purchaseVo is null.
            purchaseInfo.sdkAccountId = payChannelParam.orderId
            purchaseInfo.sdkOrderId = payChannelParam.purchaseToken
            // With a null purchaseVo only the two sdk fields above are set, and the error branches
            // below still decide success.
            purchaseVo?.let {
                purchaseInfo.channelProductId = it.itemId
                purchaseInfo.purchaseToken = it.purchaseId
                purchaseInfo.channelOrderId = it.paymentId
                // price in micro units
                purchaseInfo.price = (it.itemPrice.toDouble() * 1_000_000).toLong()
                purchaseInfo.priceCurrencyCode = it.currencyCode
                try {
                    // If parsing or a put fails, the exception is only printed, so sdkAccountId
                    // keeps its earlier value and channelOrderInfo stays unset.
                    val passThroughJson = JSONObject(it.passThroughParam)
                    // Replaces the value taken from orderId with whatever the pass-through carries
                    // back.
                    purchaseInfo.sdkAccountId = passThroughJson.optString("sdkAccountId")
                    val fieldsJson = JSONObject()
                    fieldsJson.put("token", it.purchaseId)
                    // The stored string is a one-key JSON object, {"token": purchaseId}.
                    purchaseInfo.channelOrderInfo = fieldsJson.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Data is attached before the outcome is known, so callers also receive the partial
            // purchase on failure.
            result.data = purchaseInfo
            // A missing error object counts as failure, with no message or code set.
            if (null == errorVO) {
                LogUtils.d("errorVO == null")
                result.success = false
                resumer.resume(result)
            } else if (errorVO.errorCode != HelperDefine.IAP_ERROR_NONE) {
                LogUtils.d("errorVO.errorCode != IapHelper.IAP_ERROR_NONE, samsungCode = ${errorVO.errorCode} msg = ${errorVO.errorString} extraString = ${errorVO.extraString}")
                result.success = false
                result.message = errorVO.errorString
                // Maps the helper's error code to an SDK code. For example, -1002 with "9010" in
                // its error string gives 10023, any other -1002 gives 10010, 1 gives 10009, and
                // every other code gives 10010.
                when (errorVO.errorCode) {
                    -1002 -> {
                        val errorString = errorVO.errorString
                        if(errorString.contains("9010")) {
                            LogUtils.d("The item is not consumed yet")
                            result.code = 10023
                        }else {
                            result.code = 10010
                        }
                    }
                    1 -> {
                        result.code = 10009
                    }
                    else -> {
                        //other error
                        result.code = 10010
                    }
                }
                resumer.resume(result)
            } else {
                // Success only when the code equals IAP_ERROR_NONE; no code is set on this path.
                result.success = true
                resumer.resume(result)
            }
        }
    }

    /**
     * Rebuilds PurchaseInfo entries from the owned-products callback for queryPurchases.
     */
    private class OwnedListListener(
        private val result: ApiResult<List<PurchaseInfo>>,
        private val resumer: SafeResumer<ApiResult<List<PurchaseInfo>>>
    ) : OnGetOwnedListListener {
        override fun onGetOwnedProducts(errorVO: ErrorVo?, ownedList: ArrayList<OwnedProductVo>?) {
            LogUtils.d("Samsung queryUnConsumePurchase callback.")
            if (null == errorVO) {
                LogUtils.d("errorVO == null")
                result.success = false
                resumer.resume(result)
            } else if (errorVO.errorCode != HelperDefine.IAP_ERROR_NONE) {
                LogUtils.d("errorVO.errorCode != IapHelper.IAP_ERROR_NONE, msg = ${errorVO.errorString}")
                result.success = false
                result.message = errorVO.errorString
                resumer.resume(result)
            } else {
                // An empty or null list is reported as a failure with a message, not as a success
                // with no data.
                if (ownedList.isNullOrEmpty()) {
                    LogUtils.d("ownedList is null or empty.")
                    result.success = false
                    result.message = "ownedList is null or empty."
                    resumer.resume(result)
                    return
                }
                LogUtils.d("Get Samsung ownedList success")
                val payChannels = ArrayList<PurchaseInfo>()
                for (ownedProductVo in ownedList) {
                    LogUtils.d(ownedProductVo.jsonString)
                    // Non-consumable items are skipped. If none are consumable, the result is a
                    // success with an empty list.
                    if (ownedProductVo.isConsumable){
                        val purchaseInfo = PurchaseInfo(ChannelType.PAY_SAMSUNG_IAP)
                        purchaseInfo.channelProductId = ownedProductVo.itemId
                        purchaseInfo.purchaseToken = ownedProductVo.purchaseId
                        purchaseInfo.channelOrderId = ownedProductVo.paymentId
                        // Price in micro units, for example an item price of 1.5 becomes 1500000;
                        // toLong drops any fraction left by the double multiply.
                        purchaseInfo.price = (ownedProductVo.itemPrice.toDouble() * 1_000_000).toLong()
                        purchaseInfo.priceCurrencyCode = ownedProductVo.currencyCode
                        try {
                            // Unlike the payment callback, both sdkAccountId and sdkOrderId come
                            // only from the pass-through JSON here.
                            val passThroughJson = JSONObject(ownedProductVo.passThroughParam)
                            purchaseInfo.sdkAccountId = passThroughJson.optString("sdkAccountId")
                            purchaseInfo.sdkOrderId = passThroughJson.optString("sdkOrderId")
                            val fieldsJson = JSONObject()
                            fieldsJson.put("token", ownedProductVo.purchaseId)
                            purchaseInfo.channelOrderInfo = fieldsJson.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The entry is added even when pass-through parsing failed, so its sdk
                        // fields may be unset.
                        payChannels.add(purchaseInfo)
                    }
                }
                result.success = true
                result.data = payChannels
                resumer.resume(result)
            }
        }
    }

    /**
     * Copies each returned ProductVo into a PayOrderInfo, one per product, in the order the helper
     * lists them, using the field assignments below.
     */
    private class ProductDetailsListener(
        private val result: ApiResult<List<PayOrderInfo>>,
        private val resumer: SafeResumer<ApiResult<List<PayOrderInfo>>>
    ) : OnGetProductsDetailsListener {
        override fun onGetProducts(errorVO: ErrorVo?, productList: ArrayList<ProductVo>?) {
            LogUtils.d("Samsung queryProductDetail callback.")
            if (null == errorVO) {
                LogUtils.d("errorVO == null")
                result.success = false
                resumer.resume(result)
            } else if (errorVO.errorCode != HelperDefine.IAP_ERROR_NONE) {
                LogUtils.d("errorVO.errorCode != IapHelper.IAP_ERROR_NONE, msg = ${errorVO.errorString}")
                result.success = false
                result.message = errorVO.errorString
                resumer.resume(result)
            } else {
                // Null or empty product lists fail with a message, matching the owned-list
                // handling.
                if (productList.isNullOrEmpty()) {
                    LogUtils.d("productList is null or empty.")
                    result.success = false
                    result.message = "productList is null or empty."
                    resumer.resume(result)
                    return
                }
                LogUtils.d("Samsung get product details success.")
                val payOrderInfoList = ArrayList<PayOrderInfo>()
                for (productVo in productList) {
                    val payOrderInfo = PayOrderInfo()
                    payOrderInfo.productName = productVo.itemId
                    payOrderInfo.orderNo = productVo.itemName
                    payOrderInfo.priceText = productVo.itemDesc
                    payOrderInfo.accountId = productVo.currencyCode
                    payOrderInfo.orderTime =(productVo.itemPrice.toDouble() * 1_000_000).toLong()
                    payOrderInfo.description = productVo.itemPriceString
                    payOrderInfo.token = productVo.jsonString
                    payOrderInfoList.add(payOrderInfo)
                }
                result.success = true
                result.data = payOrderInfoList
                resumer.resume(result)
            }
        }
    }

    /**
     * Reports whether the purchase held in purchaseInfo appears among the consumed items.
     */
    private class ConsumeListener(
        private val result: ApiResult<Any>,
        private val resumer: SafeResumer<ApiResult<Any>>,
        private val purchaseInfo: PurchaseInfo
    ) : OnConsumePurchasedItemsListener {

        override fun onConsumePurchasedItems(errorVO: ErrorVo?, consumeList: ArrayList<ConsumeVo>?) {
            LogUtils.d("Samsung consumePurchase callback.")
            if (null == errorVO) {
                LogUtils.d("errorVO == null")
                result.success = false
                resumer.resume(result)
            } else if (errorVO.errorCode != HelperDefine.IAP_ERROR_NONE) {
                LogUtils.d("errorVO.errorCode != IapHelper.IAP_ERROR_NONE, msg = ${errorVO.errorString}")
                result.success = false
                result.message = errorVO.errorString
                resumer.resume(result)
            } else {
                if (consumeList.isNullOrEmpty()) {
                    result.success = false
                    result.message = "consumeList is null or empty."
                    resumer.resume(result)
                    return
                }
                // success is set to true only when some ConsumeVo's purchaseId equals
                // purchaseToken. Otherwise it keeps whatever value a new ApiResult starts with.
                for (consumeVo in consumeList) {
                    if (consumeVo.purchaseId == purchaseInfo.purchaseToken) {
                        LogUtils.d("consume success.")
                        result.success = true
                        break
                    }
                }
                resumer.resume(result)
            }
        }
    }

    /**
     * Starts a payment and suspends until PaymentListener or the refusal branch below resumes with
     * the outcome.
     */
    override suspend fun startPay(payChannelParam: PayOrderState): ApiResult<PurchaseInfo> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            // PassThroughParam
            val jsonObject = JSONObject()
            try {
                // These keys are what the payment and owned-list listeners read back through
                // passThroughParam.
                jsonObject.put("sdkAccountId", payChannelParam.orderId)
                jsonObject.put("sdkOrderId", payChannelParam.purchaseToken)
                jsonObject.put("bundleID", packageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val result: ApiResult<PurchaseInfo> = ApiResult()
            // payChannelParam.accountId is the first argument to startPayment, and the JSON string
            // goes as the pass-through parameter.
            val ret = helper.startPayment(
                    payChannelParam.accountId,
                    jsonObject.toString(),
                    false,
                    PaymentListener(payChannelParam, result, resumer))
            // A false return means the helper did not take the request, so the caller is resumed
            // here with a fixed message.
            if (!ret) {
                result.success = false
                result.message = "another operation is running."
                resumer.resume(result)
            }
        }
    }

    /**
     * Consumes one purchase by its purchaseToken and waits for ConsumeListener or the refusal
     * branch to resume.
     */
    override suspend fun consumePurchase(purchaseInfo: PurchaseInfo): ApiResult<Any> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            val result: ApiResult<Any> = ApiResult()
            val ret = helper.consumePurchasedItems(purchaseInfo.purchaseToken,
                ConsumeListener(result, resumer, purchaseInfo))
            if (!ret) {
                result.success = false
                result.message = "another operation is running."
                resumer.resume(result)
            }
        }
    }

    override suspend fun queryProductDetails(channelProductIds: List<String>): ApiResult<List<PayOrderInfo>> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            // Joins the ids with commas and no trailing comma, for example ["a", "b", "c"] gives
            // "a,b,c"; an empty list gives an empty string.
            val itemIds = StringBuilder()
            var i = 0
            for (productId in channelProductIds) {
                itemIds.append(productId)
                if (i != channelProductIds.size - 1) {
                    itemIds.append(",")
                }
                i++
            }
            LogUtils.d("Samsung productIds is $itemIds")
            val result: ApiResult<List<PayOrderInfo>> = ApiResult()
            // The outcome arrives only through ProductDetailsListener, which always resumes with
            // the filled result.
            helper.getProductsDetails(itemIds.toString(), ProductDetailsListener(result, resumer))
        }
    }


    /**
     * Lists owned purchases and returns only the consumable ones, built by OwnedListListener.
     */
    override suspend fun queryPurchases(): ApiResult<List<PurchaseInfo>> {
        return suspendCoroutine { continuation ->
            val resumer = SafeResumer(continuation)
            val result: ApiResult<List<PurchaseInfo>> = ApiResult()
            // Requests owned products of type "item".
            val ret = helper.getOwnedList("item", OwnedListListener(result, resumer))
            // As in the other operations, a refused request resumes at once with the "another
            // operation is running." message.
            if (!ret) {
                result.success = false
                result.message = "another operation is running."
                resumer.resume(result)
            }
        }
    }

}

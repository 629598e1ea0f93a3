/*
 * Runs a web-checkout payment flow. pay validates the request, asks the server for an order, and
 * opens a sales-channel URL that carries the order number and an access token. When the app
 * returns to the foreground, FrontDeskListener starts polling the order status once a second
 * through queryOrderStatus and scheduleStatusRetry, until the server reports success or a final
 * status, or ten seconds pass. The object-level fields hold the single in-flight order: payPending
 * blocks further pay calls until handlePaySuccess, or handlePayFailed with unlocking, clears
 * sdkOrderId and extInfo. Outcomes go to the callback given to setPaymentCallback, each step is
 * reported through BiReporter, and getProducts separately fetches product info for a list of goods
 * ids.
 */
package com.wellevex.nosdk.manager

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.OnAppFrontDeskStateChangedListener
import com.wellevex.common.utils.TimerManager
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.utils.ResponseFormatter
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object PayManager {

    /**
     * Receives every payment outcome; while it is unset, outcomes are only reported through
     * BiReporter and the ?. calls below do nothing.
     */
    private var paymentCallback: SdkPaymentCallback? = null
    /**
     * Order number the server returns as "sn"; it keys every status query and is reset to empty
     * whenever the pending order is released.
     */
    private var sdkOrderId = ""
    private var extInfo = ""
    /**
     * True from the moment an order request is sent until success or an unlocking failure; while
     * it is true, pay rejects new calls with 10008.
     */
    private var payPending = false
    /**
     * Time of the first status query after returning to the foreground; scheduleStatusRetry
     * measures its ten-second limit from here.
     */
    private var queryStartTime: Long = 0

    /**
     * A new instance is registered each time the order page opens, and it acts only on the next
     * return to the foreground.
     */
    private class FrontDeskListener : OnAppFrontDeskStateChangedListener {
        override fun onAppFrontDeskStateChanged(isFrontDesk: Boolean) {
            if (isFrontDesk) {
                LogUtils.d("3PP PayManager Game is front desk, check 3pp order status")
                // Removing itself first means later foreground changes do not start more polling
                // loops for the same order.
                AppFrontDeskStateManager.unregisterAppFrontDeskStateChangedListener(this)
                // Game returns to the foreground; start querying order status
                queryOrderStatus(-1, true)
            }
        }
    }

    private fun registerFrontDeskListener() {
        AppFrontDeskStateManager.registerAppFrontDeskStateChangedListener(false, FrontDeskListener())
    }

    /**
     * Turns the success/failure pair into a single string result, mapping a failure to an empty
     * string so getProducts carries on in that case too.
     */
    private fun fetchPayStoreConfig(callback: (String) -> Unit) {
        OmniSdkApiManager.getPayStoreConfig(object : OnSdkCallback<String> {
            override fun onSuccess(data: String) {
                callback(data)
            }

            override fun onFailed(code: Int, msg: String?) {
                callback("")
            }
        })
    }

    @JvmStatic
    fun getProducts(goodsIds: IntArray?, callback: OnSdkSingleCallback<String>) {
        // The store config string is used as the country code for the product query and for every
        // report, and is empty when the config request failed.
        fetchPayStoreConfig { countryCode ->
            BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product", goodsIds, countryCode))
            // Checks run in a fixed order and stop at the first failure: initialization 10001,
            // login 10011, channel 40000, and an OS level below API 23, also 40000.
            if (!OmniSdkApiManager.isSdkInitialized()) {
                BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_fail", goodsIds, countryCode, 10001, "Init first."))
                callback.onCallback(ResponseFormatter.buildCodeResponse(10001, "Init first."))
                return@fetchPayStoreConfig
            }
            val currentUser = AppDataStore.getInstance().currentUser
            if (currentUser == null) {
                BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_fail", goodsIds, countryCode, 10011, "Login first."))
                callback.onCallback(ResponseFormatter.buildCodeResponse(10011, "Login first."))
                return@fetchPayStoreConfig
            }
            if (GameConfig.payChannel != ChannelType.PAY_GOOGLE_BILLING) {
                BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_fail", goodsIds, countryCode, 40000, "Channel not support"))
                callback.onCallback(ResponseFormatter.buildCodeResponse(40000, "Channel not support"))
                return@fetchPayStoreConfig
            }
            if (Build.VERSION.SDK_INT < 23) {
                BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_fail", goodsIds, countryCode, 40000, "Os version too low"))
                callback.onCallback(ResponseFormatter.buildCodeResponse(40000, "Os version too low"))
                return@fetchPayStoreConfig
            }
            SdkApi.query3PPProductInfo(currentUser, goodsIds, countryCode, object : SdkApi.ApiCallback {
                override fun onSuccess2(responseData: JSONObject?) {
                    BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_suc", goodsIds, countryCode))
                    // A null response or a missing "data" array passes null to buildArrayResponse.
                    val products = responseData?.optJSONArray("data")
                    callback.onCallback(ResponseFormatter.buildArrayResponse(products))
                }

                override fun onFailure(code: Int, msg: String?) {
                    BiReporter.logSdkEventDefault("webpay_get_product", PayReportBuilder.PayEventBuilder.buildGoodsIdsStep("get_product_fail", goodsIds, countryCode, code, msg))
                    callback.onCallback(ResponseFormatter.buildCodeResponse(code, msg))
                }
            })
        }
    }

    @JvmStatic
    fun setPaymentCallback(paymentCallback: SdkPaymentCallback) {
        this.paymentCallback = paymentCallback
    }

    /**
     * Reports a failed order creation and forwards to handlePayFailed. unlockPaying defaults to
     * false because the early checks run before payPending is set, so they must not clear another
     * order that is still in progress.
     */
    private fun failCreateOrder(goodsId: String?, serverId: String?, gameProductId: String?, extInfo: String?, webPayUrl: String?, code: Int, msg: String, unlockPaying: Boolean = false) {
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildRechargeStep("create_order_fail", goodsId, serverId, gameProductId, extInfo, webPayUrl, code, msg))
        handlePayFailed(code, msg, extInfo, unlockPaying)
    }

    @JvmStatic
    fun pay(context: Context, goodsId: String?, serverId: String?, gameRoleId: String?, extInfo: String?, salesChannel: String?) {
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildRechargeStep("create_order", goodsId, serverId, gameRoleId, extInfo, salesChannel))
        if (!OmniSdkApiManager.isSdkInitialized()) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10001, "Init first")
            return
        }
        val currentUser = AppDataStore.getInstance().currentUser
        if (currentUser == null) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10011, "Login first")
            return
        }
        if (GameConfig.payChannel != ChannelType.PAY_GOOGLE_BILLING) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 40000, "Channel not support")
            return
        }
        if (Build.VERSION.SDK_INT < 23) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 40000, "Os version too low")
            return
        }
        // salesChannel is the base of the order page URL, so it must be present along with the
        // goods and server ids.
        if (goodsId.isNullOrBlank() || serverId.isNullOrBlank() || salesChannel.isNullOrBlank()) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10000, "Param illegal")
            return
        }
        // goodsId must parse as an Int: "12" becomes item 12, while "12a" is rejected with 10000.
        val itemId = try {
            goodsId!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10000, "Param illegal")
            return
        }
        // Only one order can be in flight; this rejection leaves the current order's fields
        // untouched.
        if (payPending) {
            failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10008, "Transaction is pending")
            return
        }
        // Set before the request, so a second pay call during the network round trip is rejected
        // too.
        payPending = true
        this.extInfo = extInfo ?: ""
        SdkApi.create3PPOrder(currentUser, itemId, serverId, gameRoleId, extInfo, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                if (data == null) {
                    // From here on payPending is set, so each failure path passes unlockPaying =
                    // true to release it.
                    failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10006, "Request callback data is null", unlockPaying = true)
                    return
                }
                try {
                    sdkOrderId = data.getString("sn")
                    val accessToken = data.getString("accessToken")
                    // Appends the order parameters with the right separator: a channel of "shop"
                    // becomes "shop?sn=…", while "shop?ref=1" becomes "shop?ref=1&sn=…".
                    val orderUrl = if (salesChannel.contains("?")) {
                        "$salesChannel&sn=$sdkOrderId&access_token=$accessToken"
                    } else {
                        "$salesChannel?sn=$sdkOrderId&access_token=$accessToken"
                    }
                    BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildRechargeStep("create_order_suc", goodsId, serverId, gameRoleId, extInfo, salesChannel))
                    // Polling is armed only when the page actually opened; otherwise the order
                    // fails, and handlePayFailed's default unlockPaying releases the lock.
                    if (AppUtils.openSchemeUrl(context, orderUrl)) {
                        registerFrontDeskListener()
                    } else {
                        handlePayFailed(10010, "Open web fail", extInfo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, 10006, "Handle order exception: ${e.message}", unlockPaying = true)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                var realMsg = msg ?: ""
                // Code 10006 reaches the game with a fixed message instead of whatever msg the
                // request layer supplied.
                if (code == 10006) {
                    realMsg = "Network error"
                }
                failCreateOrder(goodsId, serverId, gameRoleId, extInfo, salesChannel, code, realMsg, unlockPaying = true)
            }
        })
    }

    /**
     * Sends a failure result to the game. With unlockPaying true, the current order id is reported
     * and the order fields are cleared; with false, the id is reported empty and the in-flight
     * order is left alone. Order data, when given, adds product, price and currency, and replaces
     * game_ext_info with the server's extInfo.
     */
    private fun handlePayFailed(code: Int, msg: String, extInfo: String?, unlockPaying: Boolean = true, data: JSONObject? = null) {
        LogUtils.d("3PP PayManager handlePayFailed, code=$code, msg=$msg")
        // Read before the fields are cleared below.
        val orderId = if (unlockPaying) sdkOrderId else ""
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildNotifyResultStep(orderId, code, msg))
        if (unlockPaying) {
            payPending = false
            sdkOrderId = ""
            this.extInfo = ""
        }
        val payResult = Bundle().apply {
            val aid = AppDataStore.getInstance().currentUser?.accountId ?: ""
            putString("aid", aid)
            putString("sdk_order_id", orderId)
            putInt("pay_channel_id", ChannelType.WEB_IAP.channelId)
            putString("game_ext_info", extInfo ?: "")
            
            if (data != null) {
                putString("channel_product_id", data.optString("productID"))
                putString("game_ext_info", data.optString("extInfo"))
                putString("store_price", data.optString("price"))
                putString("price_currency_code", data.optString("currency"))
            }
        }
        paymentCallback?.onPaymentFailure(payResult, code, msg)
    }

    private fun handlePaySuccess(data: JSONObject) {
        LogUtils.d("3PP PayManager handlePaySuccess")
        // 50000 serves as the success result code in this report.
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildNotifyResultStep(sdkOrderId, 50000, "success"))
        payPending = false
        // Copied first, because the fields are reset before the result bundle is built.
        val orderId = sdkOrderId
        sdkOrderId = ""
        extInfo = ""
        val payResult = Bundle().apply {
            val aid = AppDataStore.getInstance().currentUser?.accountId ?: ""
            putString("aid", aid)
            putString("sdk_order_id", orderId)
            putString("channel_product_id", data.optString("productID"))
            putString("game_ext_info", data.optString("extInfo"))
            putString("store_price", data.optString("price"))
            putString("price_currency_code", data.optString("currency"))
            putInt("pay_channel_id", ChannelType.WEB_IAP.channelId)
        }
        paymentCallback?.onPaymentSuccess(payResult)
    }

    /**
     * Asks the server for the order status. orderLastStatus is the last status seen, -1 on the
     * first call; it is used only for reporting and is carried into retries.
     */
    private fun queryOrderStatus(orderLastStatus: Int, isFirstTime: Boolean = false) {
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildOrderStatusQueryStep(sdkOrderId, 0, 0, "start"))
        if (isFirstTime) {
            LogUtils.d("3PP PayManager first time query order status")
            // Set only on the first call, so later retries keep measuring from the same start.
            queryStartTime = System.currentTimeMillis()
        }
        val currentUser = AppDataStore.getInstance().currentUser
        if (currentUser == null) {
            BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildOrderStatusQueryStep(sdkOrderId, orderLastStatus, 10011, "query order fail, user logout"))
            LogUtils.d("3PP PayManager user is null")
            // A logged-out user ends the flow and, through the default unlockPaying, releases the
            // order lock.
            handlePayFailed(10010, "query order fail, user is null", extInfo)
            return
        }
        SdkApi.query3PPOrderStatus(currentUser, sdkOrderId, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                if (data == null) {
                    scheduleStatusRetry(orderLastStatus, 10006, "query order status, data is null", null)
                    return
                }
                // Statuses 1 and 2 mean keep polling and 5 is success. Any other value, including
                // 0 when the field is missing, ends as 10009 "Pay cancel".
                val orderStatus = data.optInt("status")
                if (orderStatus == 1 || orderStatus == 2) {
                    scheduleStatusRetry(orderStatus, 50000, "need retry", data)
                    return
                }
                if (orderStatus == 5) {
                    BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildOrderStatusQueryStep(sdkOrderId, orderStatus, 50000, "success"))
                    handlePaySuccess(data)
                    return
                }
                handlePayFailed(10009, "Pay cancel", extInfo, true, data)
            }

            override fun onFailure(code: Int, msg: String?) {
                // Request errors are retried with the last known status, since no new one arrived.
                scheduleStatusRetry(orderLastStatus, code, msg, null)
            }
        })
    }

    /**
     * Queries again one second later while within ten seconds of the first query, and otherwise
     * fails the order as cancelled. Example: first query at 0 ms; a check at 9 800 ms schedules
     * another query, while a check at 10 400 ms gives elapsed 10 400 > 10 000 and fails the order.
     */
    private fun scheduleStatusRetry(status: Int, code: Int, msg: String?, data: JSONObject?) {
        BiReporter.logSdkEventDefault("webpay_pay_track", PayReportBuilder.PayEventBuilder.buildOrderStatusQueryStep(sdkOrderId, status, code, msg ?: ""))
        // Give up once more than 10 seconds have passed since the first query
        val elapsed = System.currentTimeMillis() - queryStartTime
        if (elapsed > 10000L) {
            handlePayFailed(10009, "Pay cancel", extInfo, true, data)
        } else {
            // The status passed here becomes orderLastStatus of the next query.
            TimerManager.schedule({ queryOrderStatus(status) }, 1, TimeUnit.SECONDS)
        }
    }
}

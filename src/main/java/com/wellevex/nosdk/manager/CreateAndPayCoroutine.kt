/*
 * Runs one purchase end to end. It asks the server to confirm the payment and create an order,
 * saves that order locally with state 0, builds channel pay parameters from the server reply, and
 * calls the channel through prepareOrder. If the channel succeeds, the order gets state 1 and the
 * channel's price and order data, is written back, and is passed to
 * PaymentManager.verifySubscriptionOrder. If either call fails, the function reports through
 * pm.errorCallback.onPaymentFailure and returns. The caller owns costTime, which is shared across
 * the steps: each pay_track report sends the time since the last reset, and the code resets it
 * right after, so each step is timed on its own.
 */
package com.wellevex.nosdk.manager

import android.os.Bundle
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.channel.pay.PayQueryApi
import com.wellevex.nosdk.channel.pay.contact.PayParams
import com.wellevex.nosdk.channel.pay.contact.PayType
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.net.SuspendNetApi
import com.wellevex.nosdk.utils.ErrorCodeMapper
import kotlin.jvm.internal.Ref

/**
 * 向服务器创建订单，保存到本地并发起渠道支付。
 */
internal suspend fun createAndPay(
    params: PaymentParams,
    pm: PaymentManager,
    costTime: Ref.LongRef,
    user: User,
    queryApi: PayQueryApi
) {
    // Reports the time spent before order creation, measured from whatever moment the caller
    // stored in costTime.
    BiReporter.logSdkEventDefault(
        "pay_track",
        PayReportBuilder.buildGoodsStep(
            "create_sub_order",
            params.goodsId, pm.payChannel, "",
            System.currentTimeMillis() - costTime.element
        )
    )
    costTime.element = System.currentTimeMillis()
    val response = SuspendNetApi.confirmPayment(pm.payChannel.channelId, user, params)
    if (!response.isSuccess) {
        val failBundle = Bundle().apply {
            putInt("pay_channel_id", pm.payChannel.channelId)
            // With no current user, the account id is sent as an empty string.
            putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
        }
        pm.errorCallback.onPaymentFailure(
            failBundle,
            ErrorCodeMapper.mapErrorCode(response.code),
            response.message
        )
        // This report carries the server's raw code, while the callback above received the mapped
        // one.
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildGoodsCodeStep(
                "create_sub_order_fail",
                params.goodsId, pm.payChannel,
                response.code, response.message ?: "",
                System.currentTimeMillis() - costTime.element
            )
        )
        return
    }
    LogUtils.d("服务器创建订单成功：${response.data}")
    // A missing body gives empty strings for all three ids, and a missing key gives optString's
    // empty default.
    val sdkOrderId = response.data?.optString("sn") ?: ""
    val channelSubGroupId = response.data?.optString("groupID") ?: ""
    val channelProductId = response.data?.optString("productID") ?: ""

    // 2. 保存订单到本地数据库
    val order = Order().apply {
        // State 0 marks an order created on the server but not yet paid through the channel;
        // queryOrder keeps the server status for such orders.
        this.orderState = 0
        this.accountId = user.accountId
        this.payChannel = pm.payChannel.text
        this.payChannelId = pm.payChannel.channelId
        this.orderId = sdkOrderId
        this.channelSubGroupId = channelSubGroupId
        this.channelProductId = channelProductId
        this.gameExtInfo = params.extInfo
        this.gameGoodsId = params.goodsId
        this.gameGoodsCount = params.goodsCount
        this.channelOrderInfo = ""
    }
    BiReporter.logSdkEventDefault(
        "pay_track",
        PayReportBuilder.buildOrderStep(
            "create_sub_order_success", order, "",
            System.currentTimeMillis() - costTime.element
        )
    )
    costTime.element = System.currentTimeMillis()
    // With no orderDao the order is not saved, but payment still goes ahead.
    pm.orderDao?.createOrder(order)

    // 3. 发起渠道支付
    val payParams = PayParams().apply {
        this.sdkAccountId = user.accountId
        this.sdkOrderId = sdkOrderId
        this.price = params.goodsId
        this.channelOrderId = channelSubGroupId
        this.channelProductId = channelProductId
        // A missing payMode gives 0 and a missing body gives null, and both fall through to PAY;
        // for example, payMode 1 gives LEVEL_UP.
        val payMode = response.data?.optInt("payMode")
        this.payType = when (payMode) {
            1 -> PayType.LEVEL_UP
            2 -> PayType.LEVEL_DOWN
            else -> PayType.PAY
        }
        if (this.payType != PayType.PAY) {
            // Level changes carry the server's purchaseToken in priceCurrencyCode instead of a
            // product list.
            this.priceCurrencyCode = response.data?.optString("purchaseToken") ?: ""
        } else {
            // For plain purchases the productIDs array is copied in order; a missing or empty
            // array leaves the list empty, and an exception leaves only the ids read so far.
            val productIds = mutableListOf<String>()
            try {
                response.data?.let { jsonObject ->
                    val array = jsonObject.optJSONArray("productIDs")
                    if (array != null && array.length() > 0) {
                        val count = array.length()
                        for (i in 0 until count) {
                            val productId = array.optString(i)
                            productIds.add(productId)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            this.productIds = productIds
        }
    }
    BiReporter.logSdkEventDefault(
        "pay_track",
        PayReportBuilder.buildOrderStep(
            "pay_sub_channel", order, payParams.payType.toString(),
            System.currentTimeMillis() - costTime.element
        )
    )
    costTime.element = System.currentTimeMillis()
    val payRes = queryApi.prepareOrder(payParams)
    if (!payRes.isSuccess) {
        // The purchase info is copied only onto the in-memory order, so the failure bundle carries
        // it; the database row is not refreshed on this path.
        payRes.data?.let { purchaseInfo ->
            order.price = purchaseInfo.price
            order.priceCurrencyCode = purchaseInfo.priceCurrencyCode
            order.channelOrderId = purchaseInfo.channelOrderId
            order.channelOrderInfo = purchaseInfo.channelOrderInfo
            LogUtils.d("Pay sub fail, the purchaseInfo is not null, update order info: $order")
        }
        LogUtils.d("渠道支付失败 code=${payRes.code}, msg=${payRes.message}")
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildOrderCodeStep(
                "pay_sub_channel_fail", order, payRes.code,
                payRes.message ?: "", System.currentTimeMillis() - costTime.element
            )
        )
        // 支付失败
        val err = when (payRes.code) {
            -1, -2, -3, -4 -> 10032
            -8 -> 10009
            -9 -> 10030
            -10 -> 10036
            -11 -> 10027
            else -> 10010
        }
        // Channel codes map as listed, so -3 becomes 10032 and -9 becomes 10030; any code not
        // listed, positive ones included, becomes 10010.
        pm.errorCallback.onPaymentFailure(
            pm.buildOrderBundle(order),
            err,
            payRes.message
        )
        return
    }

    // 4. 更新订单状态
    LogUtils.d("渠道支付成功 " + payRes.data)
    // A successful result is taken to carry purchase data; a null here throws.
    val purchaseInfo = payRes.data!!
    // State 1 is what queryOrder later reports as ORDER_STATUS_PAY.
    order.orderState = 1
    order.price = purchaseInfo.price
    order.priceCurrencyCode = purchaseInfo.priceCurrencyCode
    order.channelOrderId = purchaseInfo.channelOrderId
    order.channelOrderInfo = purchaseInfo.channelOrderInfo
    BiReporter.logSdkEventDefault(
        "pay_track",
        PayReportBuilder.buildOrderStep(
            "pay_sub_channel_success", order,
            payParams.payType.toString(), System.currentTimeMillis() - costTime.element
        )
    )
    costTime.element = System.currentTimeMillis()
    pm.orderDao?.refreshOrder(order)
    LogUtils.d("订单更新数据库成功，$order")
    // Verification starts only after the paid state has been written back through orderDao.
    pm.verifySubscriptionOrder(order, user)
}

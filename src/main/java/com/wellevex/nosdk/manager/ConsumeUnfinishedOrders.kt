/*
 * Recovers purchases that the pay channel still holds unconsumed. It queries them, consumes each
 * one, matches it to a local Order and passes that order on for server verification. For each
 * purchase, the local order is looked up by SDK order id, then by channel order id, and is created
 * from the purchase data if neither lookup finds it. A successful consume moves the order to state
 * 2 before it is saved. Found orders go through handleFoundOrder, which may skip them. New orders
 * go straight to checkOrderAfterConsume, which calls manager.verifyRestoreOrder with "3" or "-202"
 * depending on the consume outcome. Each step is reported to BiReporter under "pay_track".
 */
package com.wellevex.nosdk.manager

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.data.database.table.Order

/**
 * 进行消耗未结束的订单
 */
class ConsumeUnfinishedOrders(private val channelApi: PayChannelApi, private val manager: PaymentManager, private val user: User) {

    /**
     * Only logs when the query fails, and returns quietly when the list is null or empty.
     * Purchases are then handled one after another in list order.
     */
    suspend fun consumeUnfinishedOrders() {
        val queryResult = channelApi.queryPurchases()
        if (!queryResult.isSuccess) {
            LogUtils.d("查询未消费订单失败：${queryResult.message}")
            return
        }

        with(queryResult.data as List<PurchaseInfo>?) {
            if (this == null || isEmpty()) {
                return
            }

            LogUtils.d("存在未消费的订单")
            // Gathers the SDK and channel order ids of every purchase into one text, sent as a
            // single "exist_un_consume_order" report after the loop.
            val logBuilder = StringBuilder()
            this.forEach {
                LogUtils.d(it.toString())
                logBuilder.append("{sOrderId=${it.sdkOrderId},cOrderId=${it.channelOrderId}}")
                BiReporter.logSdkEventDefault(
                    "pay_track",
                    PayReportBuilder.buildPurchaseStep("consume", it, "")
                )
                // Assigned in both branches of the apply block below, so it always has a value
                // before use: "3" after a successful consume, "-202" after a failed one.
                var errorCode: String
                val consumeResult = channelApi.consumePurchase(it).apply {
                    if (!isSuccess) {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildPurchaseStep("consume_fail", it, this.message ?: "")
                        )
                        LogUtils.d("消费失败，使用服务器验单的情况来尝试修复订单")
                        errorCode = "-202"
                    } else {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildPurchaseStep("consume_success", it, "")
                        )
                        LogUtils.d("消费成功")
                        errorCode = "3"
                    }
                }
                LogUtils.d("查找数据中订单对应的订单进行修复")

                val sdkOrderId = it.sdkOrderId
                // 先按SDK订单id查找，找不到时再按渠道订单id查找，仍找不到则新建订单
                val sdkOrder = if (!sdkOrderId.isBlank()) {
                    LogUtils.d("Sdk order id is $sdkOrderId, 使用SDKOrderId找对应的订单")
                    // A blank SDK order id skips this lookup, so the search falls through to the
                    // channel order id.
                    manager.orderDao?.findOrderById(sdkOrderId)
                } else {
                    null
                }
                sdkOrder?.run {
                    LogUtils.d("使用SDKOrderId从数据库中找到对应的订单：$this")
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("find_with_sdk_order_id", this, "")
                    )
                    // Only a match by SDK order id copies price, currency and channel details from
                    // the purchase. A match by channel order id keeps its stored values.
                    price = it.price
                    channelOrderId = it.channelOrderId
                    priceCurrencyCode = it.priceCurrencyCode
                    channelOrderInfo = it.channelOrderInfo

                    if (consumeResult.isSuccess) {
                        // State 2 is set only on a successful consume. On failure the stored state
                        // is kept, so handleFoundOrder can decide whether to skip the order.
                        this.orderState = 2
                    }

                    // 更新本地订单
                    manager.orderDao?.refreshOrder(this)

                    handleFoundOrder(this, consumeResult.isSuccess, errorCode)
                } ?: manager.orderDao?.findOrderByChannelOrderId(it.channelOrderId)?.run {
                    LogUtils.d("使用渠道订单id在数据库中找到对应的订单：$this")
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("find_with_channel_order_id", this, "")
                    )
                    if (consumeResult.isSuccess) {
                        this.orderState = 2
                    }

                    // 更新本地订单
                    manager.orderDao?.refreshOrder(this)

                    handleFoundOrder(this, consumeResult.isSuccess, errorCode)
                } ?: run {
                    LogUtils.e("数据库中找不到订单，创建一个订单插入到数据库中")
                    val order = Order().apply {
                        orderId = it.sdkOrderId
                        accountId = it.sdkAccountId
                        priceCurrencyCode = it.priceCurrencyCode
                        price = it.price
                        channelProductId = it.channelProductId
                        channelOrderInfo = it.channelOrderInfo
                        channelOrderId = it.channelOrderId
                        // A new order starts at state 2 if the consume succeeded, otherwise at
                        // state 1.
                        orderState = if (consumeResult.isSuccess) 2 else 1
                        payChannelId = it.channel.channelId
                        payChannel = it.channel.text
                    }
                    LogUtils.d("订单信息：$order")
                    manager.orderDao?.createOrder(order)
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("restore_remote_order", order, "")
                    )
                    // This path bypasses handleFoundOrder's skip rules, so a newly created order
                    // is always sent for verification.
                    checkOrderAfterConsume(order, errorCode)
                }
            }
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildChannelMsgStep("exist_un_consume_order", manager.payChannel, logBuilder.toString())
            )
        }
    }

    /**
     * A successful consume is always verified. For example, after a failed consume, an order in
     * state 1 with verifyFailedTimes 2 is still verified with "-202", while the same order with
     * verifyFailedTimes 5 is skipped and only reported as "pass_verify_order".
     */
    private fun handleFoundOrder(order:Order, consumeSuccess:Boolean,errorCode:String) {
        // 消耗失败时，状态为3或5、或校验失败已达5次的订单不再处理
        if (!consumeSuccess && (order.orderState == 3 ||
                        order.orderState == 5 || order.verifyFailedTimes >= 5)) {
            LogUtils.e("${manager.payChannel}, consume failed and the order[${order.orderId}] status = ${Order.describeState(order.orderState)}, verifyFailedTimes = ${order.verifyFailedTimes}, pass handle this order")
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildRestoreOrderStep("pass_verify_order", order, "${Order.describeState(order.orderState)},verifyFailedTimes=${order.verifyFailedTimes}", true)
            )
        } else {
            checkOrderAfterConsume(order, errorCode)
        }
    }

    /**
     * A null order leads to no call at all.
     */
    private fun checkOrderAfterConsume(order: Order?, errorCode:String) {
        order?.let { manager.verifyRestoreOrder(it, user, errorCode) }
    }
}

/*
 * Sends one restored order to the server through SuspendNetApi.updateOrderState and applies the
 * answer to the local record. A success or code 310001 sets notifyOrderState and state 3, saves
 * the order and reports it through callback.onPaymentSuccess with manager.buildOrderBundle. Any
 * other answer is reported as "verify_order_fail". Unless the code is 10006, the order's
 * verifyFailedTimes then grows by one and it is saved, and code 310022 also sets state 5.
 */
package com.wellevex.nosdk.manager

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.net.SuspendNetApi

/**
 *  修复验证未完成订单
 */
class VerifyOrderLambda(private val order: Order, private val user: User, private val payload: String, private val manager: PaymentManager,
                        private val callback: SdkPaymentCallback) {

    suspend fun verifyOrder() {
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildRestoreOrderStep("verify_order", order, "", true)
        )
        val result = SuspendNetApi.updateOrderState(order, user, payload)

        // Code 310001 is treated exactly like a success; only the extra log line tells the two
        // apart.
        if (result.isSuccess || result.code == 310001) {
            if (result.code == 310001) {
                LogUtils.d("Order = $order had finished.Update the db.")
            }
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildRestoreOrderStep("verify_order_success", order, "", true)
            )
            LogUtils.d("订单校验成功，且修复订单成功")
            order.notifyOrderState = true
            order.orderState = 3
            // 更新本地订单
            manager.orderDao?.refreshOrder(order)
            // The callback is invoked only on this path; a failed verification makes no callback
            // at all.
            callback.onPaymentSuccess(manager.buildOrderBundle(order))
        } else {
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildRestoreOrderStep("verify_order_fail", order, result.message ?: "", true)
            )
            // 错误码10006时不更新本地订单
            if (result.code != 10006) {
                if (result.code == 310022) {
                    LogUtils.d("Server consume fail, set the order state => OrderDiscard")
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("server_consume_fail", order, "")
                    )
                    // 服务器消耗失败，订单丢弃
                    order.orderState = 5
                }
                // This count feeds the limit in ConsumeUnfinishedOrders.handleFoundOrder: after a
                // failed consume, an order with 5 or more failures, or in state 5, is no longer
                // sent for verification.
                order.verifyFailedTimes += 1
                order.notifyOrderState = true
                // 更新本地订单
                manager.orderDao?.refreshOrder(order)
            }
        }
    }
}

/*
 * Reports an abnormal order to the server with updateOrderState and records the outcome. Code
 * 10006 is the only result treated as a failed notification, and it leaves the order unchanged.
 * Any other code, error or not, sets notifyOrderState to true and refreshes the local row. Each
 * branch logs its own pay_track event after the first notify_abnormal_order one.
 */
package com.wellevex.nosdk.manager

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.net.SuspendNetApi

/**
 * 通知服务器异常订单的状态。
 */
internal suspend fun notifyAbnormalOrder(
    order: Order,
    sdkOrderId: String,
    errMsg: String,
    user: User,
    pm: PaymentManager
) {
    BiReporter.logSdkEventDefault(
        "pay_track",
        PayReportBuilder.buildOrderStatusStep(
            "notify_abnormal_order", order, sdkOrderId, errMsg
        )
    )
    val res = SuspendNetApi.updateOrderState(order, user, sdkOrderId)
    if (res.code == 10006) {
        LogUtils.d("网络问题导致通知服务器失败")
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildOrderStatusStep(
                "notify_abnormal_order_fail", order, sdkOrderId, ""
            )
        )
    } else {
        LogUtils.d("通知服务器成功，更新服务器状态")
        order.notifyOrderState = true
        // Without orderDao the flag is set only on the in-memory order.
        pm.orderDao?.refreshOrder(order)
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildOrderStatusStep(
                "notify_abnormal_order_success", order, sdkOrderId, ""
            )
        )
    }
}

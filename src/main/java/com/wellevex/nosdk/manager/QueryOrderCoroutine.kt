/*
 * Looks up the server's order for one goods item and checks its status against the local order
 * record before passing it to the callback. A failed request passes the server code and message
 * straight through. No order gives a placeholder with ORDER_STATUS_NULL, and a ship-finished order
 * is returned without reading the local database. Otherwise the local state overrides the server
 * status: 1 gives ORDER_STATUS_PAY, 2 gives ORDER_STATUS_RECEIPT_UN_REPORT, 4 gives
 * ORDER_STATUS_PENDING, and any other state keeps the server value.
 */
package com.wellevex.nosdk.manager

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.QueryOrderInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.constants.LocalOrderStatusCode
import com.wellevex.nosdk.net.SuspendNetApi

suspend fun queryOrder(
    user: User,
    pm: PaymentManager,
    goodsId: Int,
    callback: OnSdkCallback<QueryOrderInfo>
) {
    val response = SuspendNetApi.queryGoodsItem(user, pm.payChannel.channelId, goodsId)
    if (!response.isSuccess) {
        callback.onFailed(response.code, response.message)
        return
    }
    val orderInfoList = QueryOrderInfo.fromJsonArray(response.data?.optJSONArray("order"))
    // Only the first order in the array is considered.
    val serverOrderInfo = orderInfoList?.get(0)
    if (serverOrderInfo == null) {
        callback.onSuccess(QueryOrderInfo().also {
            it.goodsId = goodsId
            it.channelId = pm.payChannel.channelId
            it.sdkOrderStatus = LocalOrderStatusCode.ORDER_STATUS_NULL
        })
        return
    }
    // goodsId and channelId are taken from the request, replacing whatever the parsed entry held.
    serverOrderInfo.goodsId = goodsId
    serverOrderInfo.channelId = pm.payChannel.channelId

    if (serverOrderInfo.sdkOrderStatus == LocalOrderStatusCode.ORDER_STATUS_SHIP_FINISH) {
        callback.onSuccess(serverOrderInfo)
        return
    }
    val localOrder = pm.orderDao?.findOrderById(serverOrderInfo.sdkOrderId)
    LogUtils.d("Find order is $localOrder")
    // With no local record, or no orderDao, the server status stands.
    if (localOrder == null) {
        callback.onSuccess(serverOrderInfo)
        return
    }
    // check local order status and adjust the server order status by it
    LogUtils.e("Server order status is ${serverOrderInfo.sdkOrderStatus}")
    when (localOrder.orderState) {
        1 -> {
            serverOrderInfo.sdkOrderStatus = LocalOrderStatusCode.ORDER_STATUS_PAY
        }
        2 -> {
            if (serverOrderInfo.sdkOrderStatus != LocalOrderStatusCode.ORDER_STATUS_SHIP_FINISH) {
                LogUtils.d("Local order status is consume, serverOrderStatus is ${serverOrderInfo.sdkOrderStatus}, update the orderStatus => ORDER_STATUS_RECEIPT_UN_REPORT")
                serverOrderInfo.sdkOrderStatus = LocalOrderStatusCode.ORDER_STATUS_RECEIPT_UN_REPORT
            } else {
                LogUtils.d("Local order status is consume, serverOrderStatus is ORDER_STATUS_SHIP_FINISH")
            }
        }
        4 -> {
            serverOrderInfo.sdkOrderStatus = LocalOrderStatusCode.ORDER_STATUS_PENDING
        }
    }
    callback.onSuccess(serverOrderInfo)
}

package com.wellevex.nosdk.channel.pay.contact

import com.wellevex.nosdk.data.database.table.Order

/**
 * 订单相关数据
 */
class PayOrderState {
    /**
     * sdk内部订单id
     */
    var orderId: String = ""

    /**
     * 游戏玩家id
     */
    var accountId: String = ""

    /**
     * 支付渠道返回的交易token
     */
    var purchaseToken: String = ""

    /**
     * sdk自己存储的订单record.
     */
    var orderRecord: Order? = null
}

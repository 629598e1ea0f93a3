package com.wellevex.nosdk.channel.pay.contact

/**
 * Every field starts empty or zero, so unset values read as blank rather than null.
 */
class PayOrderInfo {
    // 产品名
    var productName: String = ""

    // 价格
    var priceText: String = ""

    // 游戏账号Id
    var accountId: String = ""

    // 货币类型
    var currency: String = ""

    // 订单描述
    var description: String = ""

    // 订单号
    var orderNo: String = ""

    // 下单时间
    var orderTime: Long = 0

    // Google 支付需要
    var token: String = ""

}

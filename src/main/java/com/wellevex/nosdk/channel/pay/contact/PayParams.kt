package com.wellevex.nosdk.channel.pay.contact

/**
 * 支付接口参数封装
 */
class PayParams {
    /**
     * 支付类型:支付, level up, level down
     */
    var payType = PayType.PAY

    /**
     * sdk自己定义的accountId
     */
    var sdkAccountId: String = ""

    /**
     * sdk自己定义的orderId
     */
    var sdkOrderId: String = ""

    /**
     * 金额
     */
    var price: Long = 0

    /**
     * 渠道内部售卖产品
     */
    var channelProductId: String = ""

    /**
     * Starts empty, like the other string fields here.
     */
    var channelOrderId: String = ""

    /**
     * 金额货币
     */
    var priceCurrencyCode: String = ""

    /**
     * 产品id列表
     */
    var productIds: MutableList<String>? = null

}

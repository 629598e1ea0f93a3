/*
 * Carries one purchase's SDK-side and channel-side ids, token, amount and currency. The channel is
 * fixed by the constructor, and every other field is mutable with an empty or zero default.
 */
package com.wellevex.nosdk.channel.pay.contact

import com.wellevex.nosdk.channel.ChannelType

/**
 * 订单相关信息
 */
class PurchaseInfo(payChannel: ChannelType) {
    /**
     * 支付渠道
     */
    var channel: ChannelType = payChannel
        /**
         * The private setter keeps the channel from being changed outside this class, and nothing
         * in this class reassigns it.
         */
        private set

    /**
     * sdk账号id
     */
    var sdkAccountId: String = ""

    /**
     * sdk订单id
     */
    var sdkOrderId: String = ""

    /**
     * 支付渠道 token
     */
    var purchaseToken: String = ""

    /**
     * 支付渠道 订单号
     */
    var channelOrderId: String = ""

    /**
     * 支付渠道 产品id
     */
    var channelProductId: String = ""

    /**
     * 支付渠道 订单信息
     */
    var channelOrderInfo: String = ""

    /**
     * 支付渠道 订单金额
     */
    var price: Long = 0L

    /**
     * 支付渠道 订单金额货币类型
     */
    var priceCurrencyCode: String = ""

    /**
     * Prints every field in one line, purchaseToken included.
     */
    override fun toString(): String {
        return "PurchaseInfo(payChannel=$channel, sdkAccountId='$sdkAccountId', sdkOrderId='$sdkOrderId', purchaseToken='$purchaseToken', channelOrderId='$channelOrderId', channelProductId='$channelProductId', channelOrderInfo='$channelOrderInfo', price=$price, priceCurrencyCode='$priceCurrencyCode')"
    }
}

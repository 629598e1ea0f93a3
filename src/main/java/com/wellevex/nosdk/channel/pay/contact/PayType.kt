/*
 * Payment kinds; PayParams starts out with PAY.
 */
package com.wellevex.nosdk.channel.pay.contact

/**
 * 支付类型
 */
enum class PayType {
    PAY,

    LEVEL_UP,

    LEVEL_DOWN
}

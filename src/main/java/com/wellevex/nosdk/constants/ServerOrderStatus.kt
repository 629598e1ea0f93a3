/*
 * Turns the server's numeric order status into an enum. Its codes run from 1 to 12, unlike the
 * local status codes that start at 100, so a server value must go through fromServerCode and not
 * be compared with local codes. Each constant keeps its code and text private, so nothing outside
 * the enum can read them.
 */
package com.wellevex.nosdk.constants

/**
 * 服务器订单状态
 */
enum class ServerOrderStatus(private val serverCode: Int, private val text: String) {

    /**
     * 订单初始化
     */
    ORDER_STATUS_INIT(1, "订单初始化"),

    /**
     * 凭证校验完成
     */
    ORDER_STATUS_VERIFY_FINISH(2, "订单凭证校验完成"),

    /**
     * 凭证校验失败
     */
    ORDER_STATUS_VERIFY_ERROR(3, "订单凭证校验失败"),

    /**
     * 人工补单
     */
    ORDER_STATUS_REPAIR(4, "订单人工补单"),

    /**
     * 发货完成
     */
    ORDER_STATUS_SHIP_FINISH(5, "订单发货完成"),

    /**
     * 发货失败
     */
    ORDER_STATUS_SHIP_ERROR(6, "订单发货失败"),

    /**
     * 订单完成
     */
    ORDER_STATUS_COMPLETE(7, "订单完成"),

    /**
     * 订单取消
     */
    ORDER_STATUS_CANCEL(8, "订单取消"),

    /**
     * 订单异常
     */
    ORDER_STATUS_ABNORMAL(9, "订单异常"),

    /**
     * 订单退款
     */
    ORDER_STATUS_REFUND(10, "订单退款"),

    /**
     * 退款通知完成
     */
    ORDER_STATUS_REFUND_SHIP_FINISH(11, "退款通知完成"),

    /**
     * 废单
     */
    ORDER_STATUS_DISCARD(12, "废单");

    companion object {
        /**
         * 提供根据 server 端定义的值，返回 ServerOrderStatus
         */
        fun fromServerCode(serverOrderStatusCode: Int): ServerOrderStatus {
            // The mapping is written out by hand and not derived from serverCode, so a new
            // constant needs its own branch here too.
            when (serverOrderStatusCode) {
                1 -> return ORDER_STATUS_INIT
                2 -> return ORDER_STATUS_VERIFY_FINISH
                3 -> return ORDER_STATUS_VERIFY_ERROR
                4 -> return ORDER_STATUS_REPAIR
                5 -> return ORDER_STATUS_SHIP_FINISH
                6 -> return ORDER_STATUS_SHIP_ERROR
                7 -> return ORDER_STATUS_COMPLETE
                8 -> return ORDER_STATUS_CANCEL
                9 -> return ORDER_STATUS_ABNORMAL
                10 -> return ORDER_STATUS_REFUND
                11 -> return ORDER_STATUS_REFUND_SHIP_FINISH
                12 -> return ORDER_STATUS_DISCARD
            }

            // Unmatched codes such as 0 or 13 return ORDER_STATUS_INIT instead of failing, so an
            // unknown server state looks the same as a new order.
            return ORDER_STATUS_INIT
        }
    }
}

/*
 * Tells whether a sell state permits selling: only values 1 and 2 do.
 */
package com.wellevex.nosdk.bean

/**
 * 判断是否允许出售商品
 */
class AllowSellHelper {

    companion object {
        fun isAllowSell(allowSellState: Int): Boolean {
            return allowSellState == 1 || allowSellState == 2
        }
    }
}

package com.wellevex.ad.bean

/**
 * The reward a rewarded ad grants: its type (label) and amount.
 */
class WellevexRewardItem(val type: String, val amount: Int) {
    override fun toString(): String {
        return "WellevexRewardItem(type='$type', amount=$amount)"
    }
}

/*
 * Holds an ad id, which is Int.MIN_VALUE when unset, and an ad type, which is -1 when unset.
 */
package com.wellevex.crosspromotion.bean

class AdData(var adId: Int = Int.MIN_VALUE, var adType: Int = -1) {
    override fun toString(): String {
        return "AdData(adId=$adId)"
    }
}

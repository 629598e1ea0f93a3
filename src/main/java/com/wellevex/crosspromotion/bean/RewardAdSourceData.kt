/*
 * A reward ad adds no fields to the base data, only a prefixed toString.
 */
package com.wellevex.crosspromotion.bean

class RewardAdSourceData : BaseAdSourceData() {
    override fun toString(): String {
        return "RewardAdSourceData: ${super.toString()}"
    }
}

/*
 * Turns integer token states into readable labels with a Chinese gloss. Both lookup methods return
 * the same text, and any code other than the three constants gets the unknown label.
 */
package com.wellevex.nosdk.constants

import kotlin.jvm.JvmStatic

class ChannelTokenStatus {
    companion object {

        @JvmStatic
        fun getChannelTokenStatusText(status: Int): String {
            return getStatusText(status)
        }

        fun getStatusText(status: Int): String {
            when (status) {
                STATUS_UNKNOWN -> return "STATUS_UNKNOWN, 未知状态"
                STATUS_NOT_EXPIRED -> return "STATUS_NOT_EXPIRED, token没过期"
                STATUS_EXPIRED -> return "STATUS_EXPIRED, token过期"
            }

            // Reached for any status other than -1, 0 or 1, so 2 yields the unknown label.
            return "STATUS_UNKNOWN, 未知状态"
        }

        /**
         * 暂未获取到 Token 状态
         */
        const val STATUS_UNKNOWN = -1

        /**
         * Token 未过期
         */
        const val STATUS_NOT_EXPIRED = 0

        /**
         * Token 过期
         */
        const val STATUS_EXPIRED = 1
    }
}

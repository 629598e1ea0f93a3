/*
 * Keeps the last server timestamp set by callers and falls back to the device clock.
 */
package com.wellevex.common.utils

class LastServerTimeUtil {
    companion object {

        private var serverTimeMills: Long = 0L

        /**
         * 获取当前服务器时间戳
         */
        @JvmStatic
        fun getServerTimeMills(): Long {
            // Zero means never set, so setting zero reverts to the device clock. A value that was
            // set does not advance on its own.
            if (serverTimeMills == 0L) {
                return System.currentTimeMillis()
            }
            return serverTimeMills
        }

        /**
         * 设置当前服务器时间戳
         */
        @JvmStatic
        fun setServerTimeMills(serverTime: Long) {
            serverTimeMills = serverTime
        }
    }
}

/*
 * Keeps one process-wide server time value, which updateServerTime and setServerTime both simply
 * overwrite.
 */
package com.wellevex.nosdk.net

object ServerTimeManager {
    private var serverTime: Long = 0
    @JvmStatic
    fun setServerTime(serverTime: Long) {
        this.serverTime = serverTime
    }

    @JvmStatic
    fun updateServerTime(serverTime: Long) {
        setServerTime(serverTime)
    }
}

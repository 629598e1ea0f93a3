/*
 * Process-wide key-value store in memory. A missing key returns null, and null values cannot be
 * stored.
 */
package com.wellevex.common.utils

import java.util.concurrent.ConcurrentHashMap

class MemoryCache {
    companion object {
        private val map = ConcurrentHashMap<String, Any>()

        const val KEY_SDK_STEP = "sdk_step"

        @JvmStatic
        fun get(key: String): Any? {
            return map[key]
        }

        @JvmStatic
        fun put(key: String, value: Any) {
            map[key] = value
        }
    }
}

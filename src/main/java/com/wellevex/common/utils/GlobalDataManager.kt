/*
 * Holds process-wide values in a concurrent map keyed by string. Null values are not accepted.
 */
package com.wellevex.common.utils

import java.util.concurrent.ConcurrentHashMap

object GlobalDataManager {

    private val map = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun put(key: String, value: Any) {
        map[key] = value
    }

    @JvmStatic
    fun get(key: String): Any? {
        return map[key]
    }

    @JvmStatic
    fun isWhitelist(): Boolean {
        // The result is true only when a Boolean true is stored; a missing key or any other value
        // gives false.
        return get("whitelist") == true
    }

    @JvmStatic
    fun setWhitelist(value: Boolean) {
        put("whitelist", value)
    }

}

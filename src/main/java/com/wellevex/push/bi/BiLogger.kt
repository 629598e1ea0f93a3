/*
 * Forwards push-SDK analytics events to OmniCommonBIManager, merging the shared common parameters
 * with each call's own. The shorter overloads default to no parameters and non-immediate sending.
 */
package com.wellevex.push.bi

import com.wellevex.common.bi.OmniCommonBIManager
import java.util.concurrent.ConcurrentHashMap

object BiLogger {
    private const val PRODUCT_NAME = "push_sdk"

    val commonParams = ConcurrentHashMap<String, Any>()

    fun logEvent(logType: String) {
        logEvent(logType, null);
    }

    fun logEvent(logType: String, map: Map<String, Any?>?) {
        logEvent(logType, map, false)
    }

    fun logEvent(logType: String, map: Map<String, Any?>?, immediate: Boolean) {
        val logMap = HashMap<String, Any>()
        logMap.putAll(commonParams)
        // These entries are applied after commonParams, so a call's value overrides a shared key,
        // and null values are skipped.
        map?.forEach { (key, value) -> if (value != null) logMap[key] = value }
        OmniCommonBIManager.logEvent(PRODUCT_NAME, logType, logMap, immediate)
    }

    fun addCommonParam(key: String, value: Any) {
        commonParams[key] = value
    }
}

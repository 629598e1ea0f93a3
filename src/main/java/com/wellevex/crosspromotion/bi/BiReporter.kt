/*
 * Sends analytics events under one fixed tag, merging shared parameters set in init into each
 * event's own map. init must run first, or events go out without the version parameter.
 */
package com.wellevex.crosspromotion.bi

import android.app.Application

import com.wellevex.common.bi.OmniCommonBIManager
import com.wellevex.common.bi.config.BISdkConfig
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType

import java.util.HashMap

object BiReporter {

    val commonParams = HashMap<String, Any?>()

    private const val TAG = "cross_promotion_sdk"

    fun init(context: Application) {
        OmniCommonBIManager.addTagUploadAction(TAG, "sdk.crosspromotion")
        DebugViewManager.logIgnoreInit(LogType.CONFIG_LOG, "CrossPromotion BI upload url = ${BISdkConfig.baseUploadUrl}/sdk.crosspromotion")
        commonParams["sdk_version"] = "1.10.0"
    }

    fun logEvent(eventCode: String, params: Map<String, Any?>?) {
        // The copy lets per-event values override common keys without changing commonParams. A
        // null params map sends only the common values.
        val bridgeParams = HashMap<String, Any?>(commonParams)
        params?.let { bridgeParams.putAll(params) }
        @Suppress("UNCHECKED_CAST")
        OmniCommonBIManager.logEvent(TAG, eventCode, bridgeParams as Map<String, Any>)
    }
}

/*
 * Relays a remote config activate result to an optional string callback. Success text passes
 * unchanged; on failure the caller gets a JSON string with success and changed set false plus the
 * message, and the failure is also logged as a BI event.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigFetchAndActivateCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import org.json.JSONObject

class RemoteConfigActivateCallback(
    private val callback: OnSdkSingleCallback<String>?,
    private val params: MutableMap<String, Any>
) :
    OnFirebaseRemoteConfigFetchAndActivateCallback {
    override fun onSuccess(result: String) {
        callback?.onCallback(result)
    }

    override fun onFailed(msg: String) {
        val result = JSONObject().apply {
            put("success", false)
            put("changed", false)
            put("msg", msg)
        }
        callback?.onCallback(result.toString())
        // This mutates the map passed to the constructor, so the caller's map keeps the message
        // after the report.
        params["msg"] = msg
        BiReporter.logSdkEventDefault(
            "remoteconfig_activate_fail",
            params
        )
    }
}

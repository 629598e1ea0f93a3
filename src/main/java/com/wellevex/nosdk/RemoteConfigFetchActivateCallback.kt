/*
 * Relays a remote config fetch-and-activate result to an optional string callback: success text
 * passes as is, while a failure becomes a JSON string with success and changed set false and the
 * message, then is reported as a BI event.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigFetchAndActivateCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import org.json.JSONObject

class RemoteConfigFetchActivateCallback(
    private val callback: OnSdkSingleCallback<String>?,
    private val params: MutableMap<String, Any>
) : OnFirebaseRemoteConfigFetchAndActivateCallback {
    override fun onSuccess(result: String) {
        callback?.onCallback(result)
    }

    override fun onFailed(msg: String) {
        val result = JSONObject().apply {
            put("success", false)
            put("changed", false)
            put("msg", msg)
        }
        // The caller is answered before the event is logged, and is skipped silently when null.
        callback?.onCallback(result.toString())
        params["msg"] = msg
        BiReporter.logSdkEventDefault(
            "remoteconfig_fetch_and_activate_fail",
            params
        )
    }
}

/*
 * Logs the outcome of a device-token report at error level on success and on failure, and takes no
 * other action.
 */
package com.wellevex.push.manager

import com.wellevex.push.utils.FcmLog
import org.json.JSONObject

class AccountIdCallbackImpl : PushCallback {
    override fun onSuccess(data: JSONObject?) {
        FcmLog.logError("registerPushAccountId#success, data = $data")
    }

    override fun onFailure(code: Int, desc: String) {
        FcmLog.logError("registerPushAccountId#onFailure, code=$code, desc=$desc")
    }
}

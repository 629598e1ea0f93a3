/*
 * Reports the outcome of binding a push account to the SDK listener and the debug view. Both
 * outcomes log through FcmLog and forward EventType.REGISTER_PUSH to the listener when one is set.
 * Both also record the account id under PUSH_ACCOUNT_ID, and a failure adds a suffix to it.
 */
package com.wellevex.push

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.push.constant.EventType
import com.wellevex.push.manager.PushCallback
import com.wellevex.push.utils.FcmLog
import org.json.JSONObject

/**
 * 注册push账户回调
 */
internal class RegisterPushAccountCallback(private val accountId: String) : PushCallback {

    override fun onSuccess(data: JSONObject?) {
        FcmLog.logDebug("registerPushAccountId#success, data = $data")
        // With no listener set, this call is skipped, but the debug view entry below still runs.
        OmniPushSdkManager.pushSdkListener?.onEventSuccess(EventType.REGISTER_PUSH)
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.PUSH_ACCOUNT_ID,
            accountId
        )
    }

    override fun onFailure(code: Int, desc: String) {
        FcmLog.logError("registerPushAccountId#onFailure, code=$code, desc=$desc")
        OmniPushSdkManager.pushSdkListener?.onEventFailed(
            EventType.REGISTER_PUSH,
            desc
        )
        // The failure entry appends a marker to the id, so the debug view tells a failed binding
        // apart from a successful one, which shows the bare id.
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.PUSH_ACCOUNT_ID,
            "$accountId 绑定异常"
        )
    }
}

/*
 * Reports the outcome of unbinding a push account. Each outcome logs through FcmLog and forwards
 * EventType.UNREGISTER_PUSH to the SDK listener when one is set. It also writes the account id to
 * the debug view under PUSH_ACCOUNT_ID.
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
 * 解绑push账户回调
 */
internal class UnregisterPushAccountCallback(private val accountId: String) : PushCallback {

    override fun onSuccess(data: JSONObject?) {
        FcmLog.logError("unregisterPushAccountId#success, data = $data")
        // With no listener set, this call is skipped, and the debug view entry still runs.
        OmniPushSdkManager.pushSdkListener?.onEventSuccess(EventType.UNREGISTER_PUSH)
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.PUSH_ACCOUNT_ID,
            accountId
        )
    }

    override fun onFailure(code: Int, desc: String) {
        FcmLog.logError("unregisterPushAccountId#onFailure, code=$code, desc=$desc")
        OmniPushSdkManager.pushSdkListener?.onEventFailed(
            EventType.UNREGISTER_PUSH,
            desc
        )
        // On failure the id gets a suffix marking the unbind error, so this entry differs from the
        // success case, which shows the bare id.
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.PUSH_ACCOUNT_ID,
            "$accountId 解绑异常"
        )
    }
}

/*
 * Logs the result of a tag-reset request and passes it to the SDK listener as EventType.RESET_TAGS
 * when one is set. On failure only desc reaches the listener, and code stays in the log.
 */
package com.wellevex.push

import com.wellevex.push.constant.EventType
import com.wellevex.push.manager.PushCallback
import com.wellevex.push.utils.FcmLog
import org.json.JSONObject

/**
 * 重置标签回调
 */
internal class ResetTagsCallback : PushCallback {

    override fun onSuccess(data: JSONObject?) {
        FcmLog.logDebug("resetTags success data = $data")
        OmniPushSdkManager.pushSdkListener?.onEventSuccess(EventType.RESET_TAGS)
    }

    override fun onFailure(code: Int, desc: String) {
        FcmLog.logError("resetTags failure code=$code, desc=$desc")
        OmniPushSdkManager.pushSdkListener?.onEventFailed(
            EventType.RESET_TAGS,
            desc
        )
    }
}

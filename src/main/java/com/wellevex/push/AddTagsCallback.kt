/*
 * Reports how an add-tags request turned out. Success and failure each write to the push log,
 * notify the registered SDK listener (if any) with the ADD_TAGS event and record the submitted
 * tags in the debug view. The tags list is kept only for that debug entry.
 */
package com.wellevex.push

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.push.constant.EventType
import com.wellevex.push.manager.PushCallback
import com.wellevex.push.utils.FcmLog
import org.json.JSONObject

class AddTagsCallback(val tags: List<String>) : PushCallback {
    override fun onSuccess(json: JSONObject?) {
        FcmLog.logDebug("addTags success data=$json")
        OmniPushSdkManager.pushSdkListener?.onEventSuccess(EventType.ADD_TAGS)
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.PUSH_TAGS, tags.toString())

    }

    override fun onFailure(code: Int, desc: String) {
        FcmLog.logError("addTags failure code=$code, desc=$desc")
        OmniPushSdkManager.pushSdkListener?.onEventFailed(EventType.ADD_TAGS, desc)
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.PUSH_TAGS, tags.toString())

    }
}

/*
 * Reports success, or failure with a message, for each EventType.
 */
package com.wellevex.push.listener

import com.wellevex.push.constant.EventType

interface OnPushSdkListener {
    fun onEventFailed(eventType: EventType, msg: String)

    fun onEventSuccess(eventType: EventType)
}

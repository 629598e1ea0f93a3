/*
 * Wraps another OnPushSdkListener and forwards both callbacks through
 * ThreadHelper.postGameMainThread, so the wrapped listener is called on the game main thread; with
 * a null wrapped listener both callbacks do nothing.
 */
package com.wellevex.push.listener.impl

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.push.constant.EventType
import com.wellevex.push.listener.OnPushSdkListener

/**
 * @Description 确保在主线程回调消息
 */
class MainThreadPushSdkListener(private val listener: OnPushSdkListener?) : OnPushSdkListener {
    
    override fun onEventFailed(eventType: EventType, msg: String) {
        ThreadHelper.postGameMainThread {
            listener?.onEventFailed(eventType, msg)
        }
    }
    
    override fun onEventSuccess(eventType: EventType) {
        ThreadHelper.postGameMainThread {
            listener?.onEventSuccess(eventType)
        }
    }
}

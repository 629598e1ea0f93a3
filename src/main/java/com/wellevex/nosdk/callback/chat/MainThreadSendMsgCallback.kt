/*
 * Reposts send-message outcomes through ThreadHelper.postGameMainThread and forwards them to the
 * wrapped OnSendMsgCallback; a null callback drops them.
 */
package com.wellevex.nosdk.callback.chat

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.chat.bean.SendMsgResult
import com.wellevex.nosdk.chat.callback.OnSendMsgCallback

class MainThreadSendMsgCallback constructor(callback: OnSendMsgCallback?) : OnSendMsgCallback {
    /**
     * Failure forwards the SendMsgResult unchanged together with the code and message, so the
     * receiver gets the same object the sender reported.
     */
    override fun onFailed(sendMsgResult: SendMsgResult, code: Int, msg: String) {
        ThreadHelper.postGameMainThread {
            this.notifyFailed(this, sendMsgResult, code, msg)
        }
    }

    override fun onSuccess(sendMsgResult: SendMsgResult) {
        ThreadHelper.postGameMainThread {
            this.notifySuccess(this, sendMsgResult)
        }
    }

    /**
     * Each notify method reads the callback through owner, which is always this, so it targets
     * this wrapper's own callback.
     */
    private fun notifySuccess(owner: MainThreadSendMsgCallback, sendMsgResult: SendMsgResult) {
        if (null != owner.callback) {
            owner.callback.onSuccess(sendMsgResult)
        }
    }

    private fun notifyFailed(
        owner: MainThreadSendMsgCallback,
        sendMsgResult: SendMsgResult,
        code: Int,
        msg: String
    ) {
        if (null != owner.callback) {
            owner.callback.onFailed(sendMsgResult, code, msg)
        }
    }

    private val callback: OnSendMsgCallback? = callback
}

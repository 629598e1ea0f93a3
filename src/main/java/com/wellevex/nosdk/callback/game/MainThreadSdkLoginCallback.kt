/*
 * Relays login failure, with its code and message, or success with a nullable User to the wrapped
 * listener. Each goes through a Runnable given to ThreadHelper.postGameMainThread, and a null User
 * is forwarded as well.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.SdkLoginCallback

class MainThreadSdkLoginCallback(private val listener: SdkLoginCallback?) : SdkLoginCallback {
    override fun onFailure(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailure(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onSuccess(user: User?) {
        val runnable = Runnable { listener?.onSuccess(user) }
        ThreadHelper.postGameMainThread(runnable)
    }
}

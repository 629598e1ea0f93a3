/*
 * Relays both outcomes of a Facebook friends query to the wrapped listener through Runnables given
 * to ThreadHelper.postGameMainThread: a failure code and message, or a result page.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.FacebookUser
import com.wellevex.nosdk.callback.SdkQueryFacebookFriendsCallback

class MainThreadFacebookFriendsCallback(private val listener: SdkQueryFacebookFriendsCallback?) :
    SdkQueryFacebookFriendsCallback {
    override fun onFailure(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailure(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    /**
     * The list, the pageAfter cursor and the hasNext flag are forwarded unchanged, even when the
     * list or cursor is null.
     */
    override fun onResult(list: MutableList<FacebookUser>?, pageAfter: String?, hasNext: Boolean) {
        val runnable = Runnable { listener?.onResult(list, pageAfter, hasNext) }
        ThreadHelper.postGameMainThread(runnable)
    }
}

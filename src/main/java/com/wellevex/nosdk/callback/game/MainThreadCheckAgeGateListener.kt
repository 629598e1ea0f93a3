/*
 * Relays each CheckAgeGateResult to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread. With a null listener, the posted Runnable does nothing.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.CheckAgeGateResult
import com.wellevex.nosdk.callback.OnCheckAgeGateListener

class MainThreadCheckAgeGateListener(private val listener: OnCheckAgeGateListener?) : OnCheckAgeGateListener {
    override fun onCheckResult(checkAgeGateResult: CheckAgeGateResult) {
        val runnable = Runnable { listener?.onCheckResult(checkAgeGateResult) }
        ThreadHelper.postGameMainThread(runnable)
    }
}

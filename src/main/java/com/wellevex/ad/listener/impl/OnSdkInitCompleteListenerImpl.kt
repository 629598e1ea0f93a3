/*
 * Decorates an SDK init listener: on completion or failure it logs an "sdk_adinit" BI event with
 * the mediation, the time elapsed since the constructor's time value, a success flag and the
 * stored ANR canary status, then forwards the result to the wrapped listener on the game main
 * thread.
 */
package com.wellevex.ad.listener.impl

import android.content.Context

import com.wellevex.ad.bean.InitResult
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.listener.OnSdkInitCompleteListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper

class OnSdkInitCompleteListenerImpl(
    private val context: Context,
    private val time: Long,
    private val mediation: Mediation,
    private val listener: OnSdkInitCompleteListener?
): OnSdkInitCompleteListener {

    /**
     * Elapsed time is the current millis minus time, e.g. time 1000 and now 1450 give 450; the
     * canary status reads 0 when the preference was never stored.
     */
    override fun onCompleted(result: InitResult) {
        // bi log
        BILogTrack.log(
            biEventName = "sdk_adinit",
            biEventMap = BIDataUtils.getInitResultData(mediation,
                System.currentTimeMillis() - time,
                true,
                SpUtils.getInt(context, "anr_canary_open_status", 0)
            )
        )

        ThreadHelper.postGameMainThread {
            listener?.onCompleted(result)
        }
    }

    /**
     * Same event as onCompleted but with the success flag false and msg appended; code is only
     * forwarded, not logged.
     */
    override fun onFailed(result: InitResult, code: Int, msg: String) {
        // bi log
        BILogTrack.log(
            biEventName = "sdk_adinit",
            biEventMap = BIDataUtils.getInitResultData(mediation,
                System.currentTimeMillis() - time,
                false,
                SpUtils.getInt(context, "anr_canary_open_status", 0),
                msg)
        )

        ThreadHelper.postGameMainThread {
            listener?.onFailed(result, code, msg)
        }
    }
}

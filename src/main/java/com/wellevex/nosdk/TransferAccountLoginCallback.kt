/*
 * Wraps a login callback for account transfer: it logs a success or failure BI event tagged with
 * the account and "API", forwards the result, and on a non-null user closes out online-time
 * tracking for the previous player before starting it for the new one.
 */
package com.wellevex.nosdk

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.AppOnlineTimeManager
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.SdkLoginCallback

/**
 * 迁移账号时回调
 */
internal class TransferAccountLoginCallback(private val account: String?, private val callback: SdkLoginCallback) : SdkLoginCallback {

    override fun onSuccess(user: User?) {
        BiReporter.logSdkEventDefault("transfer_account_suc", EventParams.transferCodeTypeParams(account, "API"))
        // The wrapped callback is notified before the online-time bookkeeping, so it runs even
        // when the user is null.
        callback.onSuccess(user)
        // 如果该用户已登录
        user?.let {
            LogUtils.d("登录成功 $it")
            // 上一个玩家在线时长
            val onlineTime = AppOnlineTimeManager.getAppOnlineTime()
            // Only a nonzero count is reported and reset; onUserLogin runs either way for a
            // non-null user.
            if (onlineTime.count != 0) { // 时长>0时再埋点
                LogUtils.d("上报上个用户的在线时长")
                BiReporter.logSdkEvent("online_time", EventParams.onlineTimeParams(onlineTime), true)
                AppOnlineTimeManager.reset()
            }
            AppOnlineTimeManager.onUserLogin(it)
        }

    }

    override fun onFailure(code: Int, msg: String?) {
        BiReporter.logSdkEventDefault("transfer_account_fail", EventParams.transferCodeTypeResultParams(account, "API", code, msg))
        callback.onFailure(code, msg)
    }

}

/*
 * Links app-to-app launches and account transfer. openApp puts a flag, the caller's package name
 * and extra data into the launch Bundle. On the receiving side, dispatchOpenAppIntent reads the
 * same three keys and holds the result in pendingOpenAppData until setOpenAppListener supplies a
 * listener. The transfer-code functions require a logged-in user and call SdkApi with that user's
 * token. Redeeming a code rewrites the current user's accountId and the analytics common
 * parameter. The listeners and the pending data live in this object for the whole process.
 */
package com.wellevex.nosdk.manager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.OpenAppData
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnOpenAppListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnTransferAccountListener
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

internal object OpenAppManager {
    private var openAppListener: OnOpenAppListener? = null
    private var transferAccountListener: OnTransferAccountListener? = null
    /**
     * Holds only the latest launch data that arrived with no listener set; a second such intent
     * replaces the first.
     */
    private var pendingOpenAppData: OpenAppData? = null

    @JvmStatic
    fun setOpenAppListener(listener: OnOpenAppListener?) {
        openAppListener = listener
        // The pending data is cleared even when listener is null, so passing null drops it without
        // delivering it.
        pendingOpenAppData?.let {
            listener?.onOpenAppData(it)
            pendingOpenAppData = null
        }
    }
    @JvmStatic
    fun openApp(context: Context, targetPkgName: String, extraData: String): Boolean {
        val extraInfo = Bundle()
        extraInfo.putBoolean("IsOmniSdk", true)
        extraInfo.putString("FromPkgName", context.packageName)
        extraInfo.putString("ExtraData", extraData)
        // These key names must match the ones read in dispatchOpenAppIntent; the Boolean result
        // comes from AppUtils.openApp.
        return AppUtils.openApp(context, targetPkgName, extraInfo)
    }

    @JvmStatic
    fun dispatchOpenAppIntent(intent: Intent?) {
        val extraInfo = intent?.extras
        // A null intent, or one without the flag, is ignored entirely.
        if (extraInfo?.getBoolean("IsOmniSdk", false) == true) {
            val data = OpenAppData()
            // Missing strings become "".
            data.fromAppPkg = extraInfo.getString("FromPkgName", "")
            data.extraData = extraInfo.getString("ExtraData", "")
            if (openAppListener != null) {
                openAppListener?.onOpenAppData(data)
            } else {
                pendingOpenAppData = data
            }
        }
    }

    // -----------  transfer code 相关  -----------
    @JvmStatic
    fun getTransferCode(callback: OnSdkCallback<String>) {
        // Each request logs get_transfercode first, then exactly one of get_transfercode_suc or
        // get_transfercode_fail.
        BiReporter.logSdkEventNoParams("get_transfercode")
        val currentUser = AppDataStore.getInstance().currentUser
        if (currentUser == null) {
            BiReporter.logSdkEventDefault("get_transfercode_fail", EventParams.resultParams(10011, "require login"))
            callback.onFailed(10011, "Login first.")
            return
        }

        SdkApi.createTransferCode(currentUser.getToken(), object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                val transferCode = data?.optString("transferCode")
                // A null body or a missing field also counts as blank, so the caller gets 10003
                // instead of success.
                if (transferCode.isNullOrBlank()) {
                    BiReporter.logSdkEventDefault("get_transfercode_fail", EventParams.resultParams(10003, "Server return transferCode is null or blank"))
                    callback.onFailed(10003, "Server return transferCode is null or blank.")
                } else {
                    BiReporter.logSdkEventDefault("get_transfercode_suc", EventParams.transferCodeParams(transferCode))
                    callback.onSuccess(transferCode)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                BiReporter.logSdkEventDefault("get_transfercode_fail", EventParams.resultParams(code, msg))
                callback.onFailed(code, msg)
            }
        })
    }

    /**
     * 使用transferCode迁移账号，成功后返回新的accountId
     */
    @JvmStatic
    fun redeemTransferCode(transferCode: String, callback: OnSdkCallback<String?>) {
        val currentUser = AppDataStore.getInstance().currentUser
        if (currentUser == null) {
            callback.onFailed(10011, "Login first.")
            return
        }
        SdkApi.transferAccount(currentUser.getToken(), transferCode, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // optString gives "" for a missing field and null only when data is null; either
                // one is stored as the new accountId.
                val loginAccountId = data?.optString("aid")
                /**
                 * 切换账号前是游客账号的时候要把channelUserName清掉
                 */
                val loginAccount = AppDataStore.getInstance().currentUser
                // This check reads the same current user before its accountId is overwritten
                // below.
                if (loginAccount?.loginChannel == ChannelType.LOGIN_GUEST.getChannelId()) {
                    LogUtils.d("账号迁移前的账号为游客账号，需要替换channelUserName")
                    AppDataStore.getInstance().lastLoginChannelUserName = ""
                }

                // Only the accountId of the existing User object changes; if no user is current by
                // now, nothing is updated but the callback still succeeds.
                AppDataStore.getInstance().currentUser?.accountId = loginAccountId

                //更新通用参数
                BiReporter.addCommonParam("sdk_account_id", loginAccountId)

                // This function never calls notifyTransferAccount, so transferAccountListener is
                // reached only through that separate function.
                callback.onSuccess(loginAccountId)
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailed(code, msg)
            }
        })
    }

    @JvmStatic
    fun setTransferAccountListener(listener: OnTransferAccountListener?) {
        transferAccountListener = listener
    }

    @JvmStatic
    fun notifyTransferAccount(sdkAccountId: String?) {
        // With no listener set, the id is dropped; unlike open-app data, it is not kept for later.
        if(transferAccountListener != null){
            transferAccountListener?.onTransferAccount(sdkAccountId)
        }
    }

}

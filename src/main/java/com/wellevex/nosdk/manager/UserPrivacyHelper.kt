/*
 * Keeps the user's do-not-sell and opt-out flags in SharedPreferences through SpUtils and
 * refreshes them from the server. fetchCustomInfo overwrites both flags on each successful
 * response, forcing do-not-sell for underage users when child protection is 1, and then passes any
 * phoneInfo object to ContactsBridge. A failed fetch leaves the stored flags unchanged.
 */
package com.wellevex.nosdk.manager

import android.content.Context
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.crop.ContactsBridge
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

/**
 * Stores the user's do-not-sell and opt-out flags.
 */
object UserPrivacyHelper {

    @JvmStatic
    fun isDoNotSell(context: Context?): Boolean {
        return SpUtils.getBoolean(context, "omni_user_do_not_sell")
    }

    @JvmStatic
    fun isOptOut(context: Context?): Boolean {
        return SpUtils.getBoolean(context, "omni_user_opt_out")
    }

    /**
     * Only ever sets the flag to true; the flag becomes false only when fetchCustomInfo stores a
     * false result.
     */
    @JvmStatic
    fun setDoNotSell(context: Context?) {
        LogUtils.d("setDoNotSell => true")
        SpUtils.putBoolean(context, "omni_user_do_not_sell", true)
    }

    @JvmStatic
    fun fetchCustomInfo(context: Context?, user: User) {
        LogUtils.d("call fetchCustomInfo")
        SdkApi.queryCustomInfo(user, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                LogUtils.d("fetchCustomInfo success, $data")
                // A null response or a missing key gives false for both flags.
                val doNotSell = data != null && data.optInt("doNotSell", 0) == 1
                val optOut = data != null && data.optInt("optOut", 0) == 1
                SpUtils.putBoolean(context, "omni_user_opt_out", optOut)
                val ageGate = AppDataStore.getInstance().ageGateSelectedInfo
                // A null ageGate is treated like an adult. For example, an underage user with
                // doNotSell 0 and childProtection 1 is stored as true.
                if (ageGate != null && !ageGate.isAdult) {
                    // Underage users are always do-not-sell when child protection is on.
                    val doNotSellResult = doNotSell || SdkConfigHolder.childProtection == 1
                    LogUtils.d(
                        "user underage, childProtection=" + SdkConfigHolder.childProtection + ", doNotSell=" + doNotSell
                                + ", doNotSellResult=" + doNotSellResult
                    )
                    SpUtils.putBoolean(context, "omni_user_do_not_sell", doNotSellResult)
                } else {
                    SpUtils.putBoolean(context, "omni_user_do_not_sell", doNotSell)
                }
                // A missing phoneInfo is passed on as null.
                ContactsBridge.uploadPhoneInfo(context, data?.optJSONObject("phoneInfo"))
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.d("fetchCustomInfo failed, code = $code, msg = $msg")
            }
        })
    }
}

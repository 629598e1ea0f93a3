package com.wellevex.ad.log

import android.content.Context

import com.wellevex.ad.utils.ClassCheckUtils
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.nosdk.OmniSdkApiManager

object DeviceInfoManager {

    private var sdkUDID = ""
    /**
     * Checked once, when the object is first used. Without the class, sdkAccountId is an
     * empty string and never touches OmniSdkApiManager.
     */
    private val omniSdkLibExist = ClassCheckUtils.classIsExist("com.wellevex.nosdk.OmniSdkApiManager")

    fun getUDID(context: Context, callback: (String) -> Unit) {
        UDIDUtils.getUDID(context) { sdkUDID ->
            callback(sdkUDID)
        }
    }

    val sdkAccountId: String
        get() {
            if (!omniSdkLibExist) return ""
            val userInfo = OmniSdkApiManager.getInstance().userInfo ?: return ""
            return userInfo.accountId
        }

}

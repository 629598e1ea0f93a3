/*
 * Singleton front for ANR detection. initAnrCanary creates the controller only when the manifest
 * flag is set and the AnrCanary class is present. Until then every other call does nothing.
 */
package com.wellevex.nosdk.crop

import android.content.Context
import android.content.pm.PackageManager
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils

object AnrCanaryManager {

    private var controller: AnrCanaryController? = null

    fun requestAnrSwitch(context: Context?){
        controller?.requestAnrSwitch(context)
    }

    fun initAnrCanary(context: Context) {
        // stays enabled when the manifest metadata cannot be read
        var enabled = true
        try {
            enabled = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                .getBoolean("com.wellevex.nosdk.config.EnableAnrCanary", false)
        } catch (e: Exception) {
        }
        // The class check lets the app run without the ANR module. Calling initAnrCanary again
        // replaces the controller, which resets its fetched flag.
        if (enabled && ClassCheckUtils.classIsExist("com.wellevex.nosdk.anrcanary.AnrCanary")) {
            LogUtils.d("init anr canary")
            controller = AnrCanaryController().also { it.startAnrCanary(context) }
        }
    }

    fun onSdkInit(){
        controller?.onSdkInit()
    }

    fun onAppCreate(){
        controller?.onAppCreate()
    }

    fun onSdkLogin(){
        controller?.onSdkLogin()
    }
}

/*
 * Forwards analytics events to the AppsFlyer SDK only when that SDK is on the classpath and the
 * user has not opted out. init must run first to bind the SDK instance. Until then, or when the
 * class is missing, logEvent does nothing and reports no error.
 */
package com.wellevex.ad.log.appsflyer

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.wellevex.ad.config.OptOutConfig
import com.wellevex.ad.utils.ClassCheckUtils
import com.wellevex.ad.utils.LogUtils

object AppsFlyerManager {
    private var appsFlyerLib: AppsFlyerLib? = null
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Only bind the AppsFlyer SDK when it is present on the classpath
        if (ClassCheckUtils.classIsExist("com.appsflyer.AppsFlyerLib")) {
            appsFlyerLib = AppsFlyerLib.getInstance()
        }
        appContext = context.applicationContext
        LogUtils.d("The AppsFlyerLib is exist: ${appsFlyerLib != null}")
    }

    @JvmStatic
    fun logEvent(context: Context?, eventType: String?, eventValue: Map<String, Any?>?) {
        if (context == null) {
            return
        }
        // Either flag alone suppresses the event, and both are read on every call rather than at
        // init, so a change applies to the next event.
        if (OptOutConfig.isOptOut(context) || OptOutConfig.isDoNotSell(context)) {
            LogUtils.d("Disable appsflyer's logevent because of optout.")
            return
        }
        appsFlyerLib?.logEvent(context, eventType, eventValue)
    }

}

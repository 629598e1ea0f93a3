/*
 * Forwards analytics events to the Facebook App Events logger when that SDK is on the classpath
 * and already initialized. init creates the logger only if both hold. Otherwise it leaves the
 * logger null, and every logEvent call does nothing.
 */
package com.wellevex.ad.log.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.wellevex.ad.config.OptOutConfig
import com.wellevex.ad.utils.ClassCheckUtils
import com.wellevex.ad.utils.LogUtils

object FacebookLogEventManager {
    private var appEventsLogger: AppEventsLogger? = null

    @JvmStatic
    fun init(context: Context) {
        val isExits = ClassCheckUtils.classIsExist("com.facebook.appevents.AppEventsLogger")
        if (isExits) {
            // The logger is built only if the Facebook SDK has already initialized, and init does
            // not retry. Calling init before then leaves logging off until init runs again.
            if (FacebookSdk.isInitialized()) {
                appEventsLogger = AppEventsLogger.newLogger(context)
            } else {
                LogUtils.e("FacebookLogEventManager, Make sure set the facebook com.facebook.sdk.ApplicationId in the AndroidManifest.xml!")
            }
        }
        LogUtils.d("The facebook appEventsLogger lib is exist: $isExits")

    }

    /**
     * Unlike the three-argument overload, this one skips the context and opt-out checks and sends
     * the event whenever the logger exists.
     */
    @JvmStatic
    fun logEvent(event: String) {
        appEventsLogger?.logEvent(event)
    }

    @JvmStatic
    fun logEvent(context: Context?, event: String, param: Bundle?) {
        if (context == null) {
            return
        }
        if (OptOutConfig.isOptOut(context) || OptOutConfig.isDoNotSell(context)) {
            LogUtils.d("Disable facebook's logevent because of optout.")
            return
        }
        appEventsLogger?.logEvent(event, param)
    }

}

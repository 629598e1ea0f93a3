/*
 * Sends analytics events to Firebase Analytics when its class is on the classpath. init must run
 * first to obtain the instance. The one-argument logEvent sends no parameters and skips the
 * opt-out check. The three-argument form drops the event on a null context, or when the user has
 * opted out or chosen do-not-sell.
 */
package com.wellevex.ad.log.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.wellevex.ad.config.OptOutConfig
import com.wellevex.ad.utils.ClassCheckUtils
import com.wellevex.ad.utils.LogUtils

object FirebaseLogEventManager {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    @JvmStatic
    fun init(context: Context) {
        if (ClassCheckUtils.classIsExist("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }
        LogUtils.d("The FirebaseAnalytics lib is exist: ${firebaseAnalytics != null}")
    }

    @JvmStatic
    fun logEvent(event: String) {
        firebaseAnalytics?.logEvent(event, null)
    }

    @JvmStatic
    fun logEvent(context: Context?, event: String, param: Bundle?) {
        if (context == null) {
            return
        }
        if (OptOutConfig.isOptOut(context) || OptOutConfig.isDoNotSell(context)) {
            LogUtils.d("Disable firebase's logevent because of optout.")
            return
        }
        firebaseAnalytics?.logEvent(event, param)
    }

}

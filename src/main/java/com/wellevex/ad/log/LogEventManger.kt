/*
 * Fans out ad revenue reports to AppsFlyer, Facebook, Firebase and the BI tracker. init must run
 * first: it stores the application context that every backend call receives and calls init on the
 * three third-party managers. logAdValue moves work to a worker thread, obtains the device UDID
 * once and caches it, then builds a separate payload per backend from the same AdValueData, each
 * gated by an AdConfig flag except BI, which is always logged. logFirebasePAMAdValue and
 * logPreAdValue log single Firebase or BI events on the caller's thread.
 */
package com.wellevex.ad.log

import android.content.Context
import android.os.Bundle

import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.RemoteAdValueConfig
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.log.appsflyer.AppsFlyerManager
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.log.facebook.FacebookLogEventManager
import com.wellevex.ad.log.firebase.FirebaseLogEventManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.TimeUtils
import com.wellevex.common.utils.ThreadHelper

object LogEventManger {

    /**
     * Null until init runs; before that, logAdValue records an empty UDID and backend calls
     * receive a null context.
     */
    private var appContext: Context? = null

    /**
     * Cached after the first UDID lookup completes; until then, each logAdValue call starts its
     * own lookup.
     */
    private var udid: String? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext

        //AppsFlyer
        AppsFlyerManager.init(context)

        // Facebook
        FacebookLogEventManager.init(context)

        // Firebase
        FirebaseLogEventManager.init(context)
    }

    @JvmStatic
    fun logAdValue(adValue: AdValueData) {
        ThreadHelper.postWorkThread {
            // Read once into a local so the null check and the use see the same value.
            val savedUdid = udid
            if (savedUdid != null) {
                logAdValue(savedUdid, adValue)
            } else {
                if (appContext != null) {
                    // The event is logged from the UDID callback, so it is sent only once the
                    // lookup calls back.
                    DeviceInfoManager.getUDID(appContext!!) { udidValue ->
                        udid = udidValue
                        logAdValue(udidValue, adValue)
                    }
                } else {
                    // Without a context no lookup is possible; the event goes out with an empty
                    // UDID and nothing is cached.
                    logAdValue("", adValue)
                }
            }
        }
    }

    @JvmStatic
    fun logFirebasePAMAdValue(adType: Int, adValue: AdValueData) {
        if (!AdConfig.getInstance().isEnableFirebaseLogEvent) return

        val bundle = Bundle()
        bundle.putString(LogEventKey.AD_VALUE_MEDIATION, adValue.mediation)
        bundle.putString(LogEventKey.AD_TYPE, adValue.type)

        // Any adType other than 1 or 2 builds the bundle but logs nothing. The value is
        // valueMicros divided by 1000, e.g. 2500000 becomes 2500.0.
        when (adType) {
            1 -> {
                bundle.putFloat(LogEventKey.INTERSTITIAL_AD_IMPRESSION_VALUE, adValue.valueMicros / 1000f)
                FirebaseLogEventManager.logEvent(appContext, LogEvent.PAM_INTERSTITIAL_AD_IMPRESSION, bundle)
                LogUtils.d("logFirebasePAMAdValue, event=${LogEvent.PAM_INTERSTITIAL_AD_IMPRESSION}, param=${bundle}")
            }

            2 -> {
                bundle.putFloat(LogEventKey.REWARDED_AD_IMPRESSION_VALUE, adValue.valueMicros / 1000f)
                FirebaseLogEventManager.logEvent(appContext, LogEvent.PAM_REWARDED_AD_IMPRESSION, bundle)
                LogUtils.d("logFirebasePAMAdValue, event=${LogEvent.PAM_REWARDED_AD_IMPRESSION}, param=${bundle}")
            }
        }
    }

    @JvmStatic
    fun logPreAdValue(config: RemoteAdValueConfig?, level: Int, mediation: String) {
        val biEventMap = hashMapOf<String, Any>()
        // A null config is logged as an empty ad unit ID and a value of -1.
        biEventMap[LogEventKey.AD_VALUE_INT_ID] = config?.adUnitId ?: ""
        biEventMap[LogEventKey.AD_VALUE_INT_LEVEL] = level
        biEventMap[LogEventKey.AD_VALUE_INT_VALUE] = config?.adValue ?: -1
        biEventMap[LogEventKey.AD_VALUE_MEDIATION] = mediation
        LogUtils.d("logPreAdValue, $mediation, $config, level = $level")
        BILogTrack.log("pre_ad_value", biEventMap)
    }

    private fun logAdValue(udid: String, adValue: AdValueData) {

        // Empty when the OmniSdk class is absent or no user info is available, per
        // DeviceInfoManager.
        val playerId = DeviceInfoManager.sdkAccountId
        val time = TimeUtils.getCurrentFormatTime()

        // AppsFlyer log
        if (AdConfig.getInstance().isEnableAppsFlyerLog) {
            val afEventParamMap = HashMap<String, Any>()
            afEventParamMap[LogEventKey.AF_UDID] = udid
            afEventParamMap[LogEventKey.AF_PLAYER_ID] = playerId
            afEventParamMap[LogEventKey.AF_TIME] = time
            afEventParamMap[LogEventKey.AF_CURRENCY] = adValue.currencyCode
            // Revenue in all payloads here is valueMicros divided by one million, e.g. 1500000
            // becomes 1.5.
            afEventParamMap[LogEventKey.AF_REVENUE] = adValue.valueMicros / 1000000f
            afEventParamMap[LogEventKey.AD_VALUE_MEDIATION] = adValue.mediation
            afEventParamMap[LogEventKey.AD_TYPE] = adValue.type
            LogUtils.d("AfLogAdValue, $afEventParamMap")
            AppsFlyerManager.logEvent(appContext, LogEvent.AF_AD_VALUE, afEventParamMap)
        }

        // Facebook log
        var fbEventParamBundle: Bundle? = null
        // The bundle is built when either flag is on because Firebase reuses it; with both off it
        // stays null.
        if (AdConfig.getInstance().isEnableFacebookLogEvent || AdConfig.getInstance().isEnableFirebaseLogEvent) {
            // for FB log event param
            fbEventParamBundle = Bundle().apply {
                putString(LogEventKey.UDID, udid)
                putString(LogEventKey.PLAYER_ID, playerId)
                putString(LogEventKey.TIME, time)
                putString(LogEventKey.CURRENCY, adValue.currencyCode)
                putFloat(LogEventKey.REVENUE, adValue.valueMicros / 1000000f)
                putString(LogEventKey.AD_VALUE_MEDIATION, adValue.mediation)
                putString(LogEventKey.AD_TYPE, adValue.type)
            }
        }

        if (AdConfig.getInstance().isEnableFacebookLogEvent) {
            LogUtils.d("FacebookLogAdValue, $fbEventParamBundle")
            FacebookLogEventManager.logEvent(appContext, LogEvent.AD_VALUE, fbEventParamBundle)
        }

        // Firebase log
        if (AdConfig.getInstance().isEnableFirebaseLogEvent) {
            // Runs after the Facebook call and edits the same bundle, turning REVENUE into VALUE
            // for Firebase.
            fbEventParamBundle?.remove(LogEventKey.REVENUE)
            fbEventParamBundle?.putFloat(LogEventKey.VALUE, adValue.valueMicros / 1000000f)
            LogUtils.d("FirebaseLogAdValue, $fbEventParamBundle")
            FirebaseLogEventManager.logEvent(appContext, LogEvent.AD_VALUE, fbEventParamBundle)
        }

        if (AdConfig.getInstance().isEnableAdImpressionEvent) {
            val firebaseAdImpressionBundle = Bundle()
            // Only three mediation names map to an ad_platform value; any other leaves that key
            // out.
            when(adValue.mediation) {
                "levelplay" -> firebaseAdImpressionBundle.putString("ad_platform", "ironSource")
                "max" -> firebaseAdImpressionBundle.putString("ad_platform", "appLovin")
                "admob" -> firebaseAdImpressionBundle.putString("ad_platform", "admob")
            }
            firebaseAdImpressionBundle.putString("ad_unit_name", adValue.adUnitName)
            firebaseAdImpressionBundle.putString("ad_format", adValue.formatLabel)
            firebaseAdImpressionBundle.putString("ad_source", adValue.adSource)
            firebaseAdImpressionBundle.putFloat("value", adValue.valueMicros / 1000000f)
            // Currency is fixed to USD here, unlike the other payloads, which use
            // adValue.currencyCode.
            firebaseAdImpressionBundle.putString("currency", "USD")
            LogUtils.d("FirebaseLogAdImpression, $firebaseAdImpressionBundle")
            FirebaseLogEventManager.logEvent(appContext, LogEvent.AD_IMPRESSION, firebaseAdImpressionBundle)
        }

        //BI log
        run {
            // The BI event has no config gate and carries no UDID, player ID or time.
            val biEventMap = hashMapOf<String, Any>()
            biEventMap[LogEventKey.REVENUE] = adValue.valueMicros / 1000000f
            biEventMap[LogEventKey.CURRENCY] = adValue.currencyCode
            biEventMap[LogEventKey.AD_VALUE_MEDIATION] = adValue.mediation
            biEventMap[LogEventKey.AD_TYPE] = adValue.type
            BILogTrack.log(LogEvent.AD_VALUE, biEventMap)
        }
    }

}

/*
 * Holds process-wide Firebase Analytics state in a singleton: a runtime check that the analytics
 * class exists, a doNotSell flag read from the privacy helper when the object is first
 * initialised, and a lazily created analytics instance. Most entry points call initAnalytics
 * first, which creates the instance once and turns collection on or off from the flag as it stands
 * at that moment. Event logging is also gated on the flag per call, while user properties, user id
 * and app instance id requests are not. updateConsentModeStatus maps the locally stored TCF
 * consent onto Firebase consent types.
 */
package com.wellevex.nosdk.logevent.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.provider.OmniCommonToolInitProvider
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.iabtcf.TCFStringManager
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.manager.UserPrivacyHelper
import org.json.JSONObject

/**
 * Firebase logEvent 管理器
 *
 * 1. 第一次调用时才会创建 firebaseAnalytics 对象
 * 2. 创建时如果 doNotSell 或 optOut, 将 setAnalyticsCollectionEnabled 设置为 false
 * 3. 每次调用 logEvent 都会判断如果 doNotSell == true 则不记录事件
 */
internal object FirebaseEventManager {

    /**
     * When false, initAnalytics returns without creating an instance, so calls that use
     * firebaseAnalytics do nothing and the fetch methods answer with an empty string.
     */
    private val available = ClassCheckUtils.classIsExist("com.google.firebase.analytics.FirebaseAnalytics")
    /**
     * Read from the application context once, when the object is first initialised; afterwards
     * only markUnderage changes it, and only to true.
     */
    private var doNotSell: Boolean = UserPrivacyHelper.isDoNotSell(OmniCommonToolInitProvider.getAppContext()) || UserPrivacyHelper.isOptOut(OmniCommonToolInitProvider.getAppContext())
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * If the instance already exists, its collection setting is not changed here, but logEvent
     * drops every later event.
     */
    fun markUnderage() {
        LogUtils.d("Firebase logEvent handle underage, set doNotSell true")
        doNotSell = true
    }

    fun setUserProperty(context: Context, key: String?, value: String?) {
        initAnalytics(context)
        // initAnalytics has already run, so even a blank key creates the instance.
        if (key.isNullOrBlank()) {
            return
        }
        firebaseAnalytics?.setUserProperty(key, value)
    }

    private fun initAnalytics(context: Context) {
        if (!available) {
            return
        }
        // The null check means collection is set only on first creation, so a later doNotSell
        // change never reaches setAnalyticsCollectionEnabled.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            if (doNotSell) {
                LogUtils.d("user doNotSell or optOut, init FirebaseLogEventManager with " + "setAnalyticsCollectionEnabled(false)")
                firebaseAnalytics?.setAnalyticsCollectionEnabled(false)
            } else {
                LogUtils.d("user can sell and optIn, init FirebaseLogEventManager normal.")
                firebaseAnalytics?.setAnalyticsCollectionEnabled(true)
            }
        }
    }

    /**
     * Creates the analytics instance if no earlier call did, so the consent map is always applied.
     */
    fun updateConsentModeStatus(context: Context) {
        if (!available) {
            LogUtils.e("ignore updateConsentModeStatus, miss FirebaseAnalytics libs.")
            return
        }
        val tcfString = TCFStringManager.getLocalVendorConsent(context)
        if (tcfString == null) {
            LogUtils.e("ignore updateConsentModeStatus, not found tcfString.")
            return
        }
        initAnalytics(context)
        // Without vendor 755 in the allowed vendor list, all four consent types are denied
        // whatever purposes were allowed.
        if (!tcfString.allowedVendorIds.contains(755)) {
            LogUtils.d("updateConsentModeStatus, tcf string consent vendors not contains 755, to set all consent mode denied.")
            firebaseAnalytics?.setConsent(
                mapOf(
                    FirebaseAnalytics.ConsentType.AD_STORAGE to FirebaseAnalytics.ConsentStatus.DENIED,
                    FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to FirebaseAnalytics.ConsentStatus.DENIED,
                    FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to FirebaseAnalytics.ConsentStatus.DENIED,
                    FirebaseAnalytics.ConsentType.AD_USER_DATA to FirebaseAnalytics.ConsentStatus.DENIED,
                )
            )
            return
        }

        // Example: allowed purposes {1, 3, 4} give both storage types and personalization GRANTED,
        // and user data DENIED because 7 is missing.
        val purposeIds = tcfString.allowedPurposesIds
        val adStorage = if (purposeIds.contains(1)) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }
        val adPersonalization = if (purposeIds.contains(3) && purposeIds.contains(4)) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }
        val adUserData = if (purposeIds.contains(1) && purposeIds.contains(7)) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }

        val consentSettings = mapOf(
            FirebaseAnalytics.ConsentType.AD_STORAGE to adStorage,
            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to adStorage,
            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to adPersonalization,
            FirebaseAnalytics.ConsentType.AD_USER_DATA to adUserData
        )

        firebaseAnalytics?.setConsent(consentSettings)
        LogUtils.d("updateConsentModeStatus, tcf string consent vendors contains 755, $consentSettings.")
    }


    fun setUserId(context: Context, userId: String?) {
        initAnalytics(context)
        firebaseAnalytics?.setUserId(userId)

    }

    /**
     * The instance is created before the flag check, so a doNotSell user still gets one, with
     * collection off if the flag was already set at creation.
     */
    fun logEvent(context: Context, event: String?, paramsJsonStr: String?) {
        initAnalytics(context)
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore firebase logEvent")
            return
        }
        if (event.isNullOrBlank()) {
            return
        }
        // 日志参数设置
        var params: Bundle? = null
        // Each value becomes its toString() text; a parse failure leaves params null and the event
        // is logged without parameters.
        if (!paramsJsonStr.isNullOrBlank()) {
            try {
                val jsonObject = JSONObject(paramsJsonStr)
                val bundle = Bundle()
                jsonObject.keys().forEach { key ->
                    val value = jsonObject[key]
                    bundle.putString(key, value.toString())
                }
                params = bundle
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 记录事件日志
        firebaseAnalytics?.logEvent(event, params)
    }


    /**
     * A missing library is reported as success with an empty string, not as a failure; a failed
     * task reports code -1 with the exception message, which may be null.
     */
    fun fetchAppInstanceId(context: Context, callback: OnSdkCallback<String>) {
        if (!available) {
            callback.onSuccess("")
            return
        }
        initAnalytics(context)
        firebaseAnalytics?.appInstanceId?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A successful task with a null result is reported as an empty string.
                callback.onSuccess(task.result ?: "")
                if (GameConfig.debug) {
                    DebugViewManager.logIgnoreInit(
                        LogType.CHECK_TOOL,
                        ToolsType.FIREBASE_GET_APP_INSTANCE_ID,
                        task.result ?: ""
                    )
                }
            } else {
                callback.onFailed(-1, task.exception?.message)
                if (GameConfig.debug) {
                    DebugViewManager.logIgnoreInit(
                        LogType.CHECK_TOOL,
                        ToolsType.FIREBASE_GET_APP_INSTANCE_ID,
                        task.exception?.message
                    )
                }
            }
        }
    }

    /**
     * Unavailable library, failed task and null result all yield an empty string, so callers
     * cannot tell these outcomes apart.
     */
    fun fetchAppInstanceIdWithFunction(context: Context, callback: (String) -> Unit) {
        if (!available) {
            callback.invoke("")
            return
        }
        initAnalytics(context)
        firebaseAnalytics?.appInstanceId?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                callback.invoke(task.result ?: "")
            } else {
                callback.invoke("")
            }
        }
    }

}

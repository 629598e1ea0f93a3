/*
 * Wraps AppsFlyer start-up, event logging and AF UID lookup in one process-wide object whose
 * fields hold all the state. initAppsFlyer either starts the SDK now or schedules a start 30
 * seconds later. It starts now when consent was already signalled, a local TCF string exists, or
 * the law region is neither 0 nor 1. updateConsentModeStatus and initIfNeeded can cancel that
 * pending start and run doInit at once. Events logged before doInit are queued in pendingEvents
 * under its lock and flushed by doInit. doNotSell drops events and makes the SDK stop itself once
 * start succeeds.
 */
package com.wellevex.nosdk.logevent.appsflyer

import android.content.Context
import com.alibaba.fastjson.JSON
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.wellevex.common.provider.OmniCommonToolInitProvider
import com.wellevex.common.utils.AdbDebugTools
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.TimerManager
import com.wellevex.iabtcf.TCFStringManager
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.constants.LawRegions
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.manager.UserPrivacyHelper
import com.wellevex.nosdk.share.deeplink.DeepLinkManager
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object AppsFlyerHelper {
    
    /**
     * Checked only by getAppsFlyerUid and setDebugLog, which return early when the AppsFlyerLib
     * class is not on the classpath.
     */
    private val classExists: Boolean = ClassCheckUtils.classIsExist("com.appsflyer.AppsFlyerLib")
    
    /**
     * Created on first use by getConversionListener and handed to AppsFlyerLib.init, so every
     * doInit call passes the same instance.
     */
    private var conversionListener: AppsFlyerConversionListener? = null
    
    /**
     * In-memory UID; once non-null, getAppsFlyerUid returns it without reading the store or asking
     * the SDK again.
     */
    private var appsFlyerUid: String? = null
    
    /**
     * Written by doInit inside the pendingEvents lock and read by logEvent under the same lock, so
     * each event is either queued before the flush or logged directly.
     */
    private var initialized = false
    /**
     * Set by updateConsentModeStatus when consent arrives before any delayed init exists, so a
     * later initAppsFlyer skips the TCF and law-region checks.
     */
    private var canInitImmediately = false
    /**
     * Non-null once a delayed init was scheduled; it is never reset, so later initAppsFlyer calls
     * return at the second guard.
     */
    private var initScheduleFuture: ScheduledFuture<*>? = null
    /**
     * Kept so updateConsentModeStatus and initIfNeeded can call doInit without a key from their
     * caller.
     */
    private var devKey = ""
    private val pendingEvents = ArrayList<PendingEvent>()
    /**
     * While true, setDebugLog(false) leaves the SDK's debug logging as it was.
     */
    private var adbDebug = AdbDebugTools.isAdbDebug()
    
    private var doNotSell: Boolean
    
    /**
     * Read once when the object is first used; later privacy changes reach this flag only through
     * handleUnderage.
     */
    init {
        doNotSell = UserPrivacyHelper.isDoNotSell(OmniCommonToolInitProvider.getAppContext()) || UserPrivacyHelper.isOptOut(OmniCommonToolInitProvider.getAppContext())
    }
    
    private fun getConversionListener(): AppsFlyerConversionListener? {
        if (null == conversionListener) {
            conversionListener = AppsFlyerListener()
        }
        return conversionListener
    }
    
    fun setDebug(isDebug: Boolean) {
        adbDebug = isDebug
        setDebugLog(isDebug)
    }
    
    fun initWithManifestKey(context: Context) {
        initAppsFlyer(context, GameConfig.manifestConfig.appsFlyerDevKey)
    }
    
    fun initAppsFlyer(context: Context, appsFlyerDevKey: String?) {
        // Both guards stop a second start: one after doInit has run, one while or after a delayed
        // start was scheduled.
        if (initialized) {
            LogUtils.d("AppsFlyer, had init.pass.")
            return
        }
        if (null != initScheduleFuture) {
            LogUtils.d("AppsFlyer, had schedule init task.pass.")
            return
        }
        if (null == appsFlyerDevKey || appsFlyerDevKey.isBlank()) {
            LogUtils.e("AppsFlyerDevKey is blank.Init failed.")
            return
        }
        devKey = appsFlyerDevKey
        if (canInitImmediately) {
            LogUtils.d("AppsFlyer, had canInitImmediately, init appsFlyer.")
            doInit(context, appsFlyerDevKey)
            return
        }
        // A non-blank stored TCF string means consent data is already present, so there is no
        // reason to wait.
        val localTCFString = TCFStringManager.getLocalTcfString(context)
        if (null != localTCFString && localTCFString.isNotBlank()) {
            LogUtils.d("AppsFlyer, had tcfString data, init appsFlyer.")
            doInit(context, appsFlyerDevKey)
            return
        }
        // A lawRegion of 0 falls back to lawRegion from the cached init config; if that is missing
        // or unreadable, 0 stays and is handled like 1.
        var lawRegions = SdkConfigHolder.lawRegion
        if (lawRegions == 0) {
            try {
                val result = AppDataStore.getInstance().initConfig
                if (null != result && result.isNotBlank()) {
                    // Parses the cached config again; for example a cached lawRegion of 2 leads to
                    // the immediate doInit below.
                    lawRegions = JSON.parseObject(AppDataStore.getInstance().initConfig).getInteger("lawRegion")
                    LogUtils.d("AppsFlyer, read cache omnisdk init result.lawRegion = " + LawRegions.getLawRegionName(lawRegions))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val gdpr = (lawRegions == LawRegions.LAW_REGION_UNKNOWN || lawRegions == LawRegions.LAW_REGION_GDPR)
        if (gdpr) {
            LogUtils.d("AppsFlyer, schedule to run init appsFlyer.")
            // The delay gives a consent update time to arrive; if none cancels it, the start runs
            // anyway after 30 seconds on the timer thread.
            initScheduleFuture = TimerManager.schedule({ scheduledInit(context, appsFlyerDevKey) }, 30L, TimeUnit.SECONDS)
        } else {
            LogUtils.d("AppsFlyer, lawRegion is " + LawRegions.getLawRegionName(lawRegions) + ", isn't GDPR, init appsFlyer.")
            doInit(context, appsFlyerDevKey)
        }
    }
    
    @JvmStatic
    fun updateConsentModeStatus(context: Context) {
        LogUtils.d("AppsFlyer, updateConsentModeStatus")
        if (null == initScheduleFuture) {
            canInitImmediately = true
            return
        }
        if (initScheduleFuture?.isDone == false) {
            LogUtils.d("AppsFlyer initScheduleFuture is not done,cancel the schedule and run init appsFlyer.")
            initScheduleFuture?.cancel(true)
            doInit(context, devKey)
        }
    }
    
    /**
     * Order matters: the SDK is initialised and started before initialized is set, so events
     * logged during start-up are still queued and then flushed in arrival order.
     */
    private fun doInit(context: Context, appsFlyerDevKey: String) {
        getConversionListener()
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, context)
        AppsFlyerLib.getInstance().enableTCFDataCollection(true)
        
        // Under doNotSell the SDK is started with a listener that stops it as soon as start
        // succeeds.
        if (doNotSell) {
            AppsFlyerLib.getInstance().start(context, appsFlyerDevKey, AppsFlyerStartListener(context))
        } else {
            AppsFlyerLib.getInstance().start(context)
        }
        // Flag and flush share one lock with logEvent, so no event is added to the list after it
        // is cleared.
        synchronized(pendingEvents) {
            initialized = true
            if (pendingEvents.isNotEmpty()) {
                LogUtils.d("Delay log af event.")
                for (event in pendingEvents) {
                    AppsFlyerLib.getInstance().logEvent(context.applicationContext, event.eventType, event.eventValue)
                    LogUtils.d("AfLogEvent => eventType = ${event.eventType}, eventValue = ${event.eventValue}")
                }
                pendingEvents.clear()
            }
        }
    }
    
    /**
     * On a successful start it calls stop(true, context); start errors are ignored.
     */
    internal class AppsFlyerStartListener(private val context: Context) : AppsFlyerRequestListener {
        override fun onSuccess() {
            LogUtils.d("af start success, user doNotSell or optOut, call AppsFlyerLib.getInstance().stop(true, context)")
            AppsFlyerLib.getInstance().stop(true, context)
        }
        
        override fun onError(i: Int, s: String) {}
    }
    
    @JvmStatic
    fun initIfNeeded(context: Context) {
        LogUtils.d("AppsFlyer, initAppsFlyerIfNeeded")
        // Only acts while the 30-second init is still pending and lawRegion is no longer 0 or 1.
        if (null != initScheduleFuture && initScheduleFuture?.isDone == false) {
            LogUtils.d("AppsFlyer initScheduleFuture is not done.")
            val sdkConfig = SdkConfigHolder
            val gdpr = (sdkConfig.lawRegion == LawRegions.LAW_REGION_UNKNOWN || sdkConfig.lawRegion == LawRegions.LAW_REGION_GDPR)
            if (gdpr) {
                return
            }
            LogUtils.d("AppsFlyer, is not gdpr, run init appsFlyer.")
            initScheduleFuture?.cancel(true)
            doInit(context, devKey)
        }
    }
    
    /**
     * Runs on the TimerManager thread when the 30-second delay ends uncancelled.
     */
    private fun scheduledInit(context: Context, appsFlyerDevKey: String) {
        LogUtils.d("AppsFlyer, init appsFlyer with schedule.")
        doInit(context, appsFlyerDevKey)
    }
    
    /**
     * Drops the event under doNotSell or a blank type, queues it before doInit, and otherwise
     * sends it with the application context.
     */
    fun logEvent(context: Context, eventType: String?, eventValue: Map<String, Any?>?) {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore af logEvent")
            return
        }
        if (null == eventType || eventType.isBlank()) {
            LogUtils.d("AfLogEvent the eventType is null.")
            return
        }
        // Only the check and the add are under the lock; the direct send happens outside it.
        synchronized(pendingEvents) {
            if (!initialized) {
                pendingEvents.add(PendingEvent(eventType, eventValue))
                return
            }
        }
        AppsFlyerLib.getInstance().logEvent(context.applicationContext, eventType, eventValue)
    }
    
    /**
     * Keeps the caller's map reference until doInit sends it.
     */
    private class PendingEvent(val eventType: String, val eventValue: Map<String, Any?>?)
    
    /**
     * Turns a JSON object string into a map of its top-level keys, for example {"level":5} gives
     * level=5; nested objects stay JSONObject values. Parse errors leave the value null and the
     * event is still logged.
     */
    fun logEvent(context: Context, eventType: String?, eventValueJsonStr: String?) {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore af logEvent")
            return
        }
        var eventValue: Map<String, Any?>? = null
        try {
            if (!eventValueJsonStr.isNullOrBlank()) {
                val jsonObj = JSONObject(eventValueJsonStr)
                val dataMap: MutableMap<String, Any?> = HashMap()
                for (key in jsonObj.keys()) {
                    dataMap[key] = jsonObj[key]
                }
                eventValue = dataMap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logEvent(context, eventType, eventValue)
    }
    
    /**
     * Looks in memory first, then the stored UID, then the SDK; a stored UID is returned at once
     * and refreshed in the background.
     */
    fun getAppsFlyerUid(context: Context): String {
        if (!classExists) {
            return ""
        }
        if (appsFlyerUid != null) {
            return appsFlyerUid as String
        }
        val cacheAfUid = AppDataStore.getInstance().omniAfUid
        if (!cacheAfUid.isNullOrBlank()) {
            ThreadHelper.postWorkThread { cacheAfUid(context, cacheAfUid) }
            LogUtils.d("use cache AF UID")
            return cacheAfUid
        }
        LogUtils.d("cache not AF UID, call AppsFlyerLib.getInstance().getAppsFlyerUID")
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
        // A null from the SDK becomes an empty string, which is kept in memory and in the store.
        appsFlyerUid = uid ?: ""
        AppDataStore.getInstance().omniAfUid = appsFlyerUid
        return appsFlyerUid as String
    }


    /**
     * Replaces the memory value with the SDK's UID and rewrites the store only when the SDK gives
     * a non-empty UID that differs from the stored one.
     */
    private fun cacheAfUid(context: Context, cacheAfUid: String) {
        appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context)?: ""
        if (appsFlyerUid != "" && appsFlyerUid != cacheAfUid) {
            LogUtils.d("update cache AF UID")
            AppDataStore.getInstance().omniAfUid = appsFlyerUid
        }
    }
    
    fun setCustomerUserId(uid: String?) {
        AppsFlyerLib.getInstance().setCustomerUserId(uid)
    }
    
    /**
     * Turning logging on always applies; turning it off is skipped while adbDebug is true.
     */
    fun setDebugLog(debug: Boolean) {
        if (!classExists) {
            return
        }
        if (debug) {
            LogUtils.d("AppsFlyerLib.getInstance().setDebugLog(true)")
            AppsFlyerLib.getInstance().setDebugLog(true)
        } else {
            if (!adbDebug) {
                LogUtils.d("AppsFlyerLib.getInstance().setDebugLog(false)")
                AppsFlyerLib.getInstance().setDebugLog(false)
            }
        }
    }
    
    /**
     * Affects later logEvent calls and any later doInit; an SDK that has already started is not
     * stopped here.
     */
    fun handleUnderage() {
        LogUtils.d("Appsflyer handle underage, set doNotSell true")
        doNotSell = true
    }
    
    /**
     * Only app-open attribution acts; the other callbacks just log.
     */
    private class AppsFlyerListener : AppsFlyerConversionListener {
        
        override fun onConversionDataSuccess(map: Map<String, Any>) {
            LogUtils.d("AppsFlyer, onConversionDataSuccess = $map")
        }
        
        override fun onConversionDataFail(s: String) {
            LogUtils.d("AppsFlyer, onConversionDataFail = $s")
        }
        
        /**
         * 获取deep link
         */
        override fun onAppOpenAttribution(map: Map<String, String>?) {
            LogUtils.d("AppsFlyer, onAppOpenAttribution = $map")
            // Only links that carry omniLinkId are passed on; the id is stored as the current link
            // before the request, with "onelink" as the source.
            val linkId = map?.get("omniLinkId")
            if (linkId.isNullOrBlank()) {
                return
            }
            LogUtils.d("AppsFlyer oneLink contains omniLinkId, handle deeplink data. linkId = $linkId")
            AppDataStore.getInstance().currentLinkId = linkId
            DeepLinkManager.requestDeepLinkData(linkId, "onelink", "")
        }
        
        override fun onAttributionFailure(s: String) {
            LogUtils.d("AppsFlyer, onAttributionFailure = $s")
        }
    }
}

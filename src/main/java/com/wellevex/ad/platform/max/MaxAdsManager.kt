/*
 * Connects the app's generic ad protocol to AppLovin MAX mediation. init sets options on other
 * SDKs, builds MAX segments from JSON cached in preferences, and starts AppLovin. When AppLovin
 * finishes, it reports an InitResult and starts fetching the user's ad value and ad config.
 * Banner, interstitial and rewarded calls go to three manager objects, and banner calls are posted
 * to the main thread. Segments fetched by asyncUpdateUserAdsTags are only written to the cache, so
 * they take effect at the next init. A lifecycle callback tells the managers when the activity
 * passed to init resumes.
 */
package com.wellevex.ad.platform.max

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxSegment
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.MobileAds
import com.ironsource.mediationsdk.IronSource
import com.wellevex.ad.bean.InitParams
import com.wellevex.ad.bean.InitResult
import com.wellevex.ad.bean.WellevexAdSize
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.OptOutConfig
import com.wellevex.ad.custom.DefaultAdManager
import com.wellevex.ad.listener.OnAdListener
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.listener.OnSdkInitCompleteListener
import com.wellevex.ad.log.DeviceInfoManager
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.net.RequestCallback
import com.wellevex.ad.platform.max.manager.banner.BannerAdManagerImpl
import com.wellevex.ad.platform.max.manager.interstitial.InterstitialAdManagerImpl
import com.wellevex.ad.platform.max.manager.reward.MultiRewardedAdManagerImpl
import com.wellevex.ad.platform.protocol.AdsManagerProtocol
import com.wellevex.ad.platform.protocol.AdsMultiLoadConfigManager
import com.wellevex.ad.platform.protocol.UserAdConfigManager
import com.wellevex.ad.platform.protocol.UserAdValueManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import org.json.JSONObject

class MaxAdsManager : AdsManagerProtocol {

    /**
     * The last identifier sent to AppLovin; setUserId compares against it so an unchanged id is
     * not sent again.
     */
    private var lastUserId: String? = null

    private val mBannerAdManager = BannerAdManagerImpl()
    /**
     * Also receives a notification whenever the activity passed to init resumes.
     */
    private var mInterstitialAdManager = InterstitialAdManagerImpl()
    /**
     * Also receives a notification whenever the activity passed to init resumes.
     */
    private var mRewardedAdManager = MultiRewardedAdManagerImpl()

    /**
     * Bound to the main looper, so banner work posted here runs on the UI thread whatever thread
     * the caller uses.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Set in initializeMobileAdsSdk and compared in onActivityResumed to pick out the activity
     * passed to init.
     */
    private var mGameActivityComponentName: ComponentName? = null

    /**
     * Preferences key for the segment JSON that asyncUpdateUserAdsTags writes and
     * getMaxSegmentCollection reads.
     */
    private val MAX_SEGMENTS_CONFIG_KEY = "max_segments_config_key"

    /**
     * Init sdk
     */
    override fun init(activity: Activity, initParams: InitParams?, listener: OnSdkInitCompleteListener) {
        // Starts the SDK first, then applies the age flag; a null isUnderAge leaves the
        // do-not-sell setting untouched.
        super.init(activity, initParams, listener)
        initializeMobileAdsSdk(activity, initParams, listener)
        initParams?.isUnderAge?.let {
            setIsAgeRestrictedUser(activity, it)
        }
    }

    /**
     * The parameter named applicationContext is the Activity itself; its componentName and
     * application are used below.
     */
    private fun initializeMobileAdsSdk(applicationContext: Activity, initParams: InitParams?, callback: OnSdkInitCompleteListener) {

        // Stops the Google Mobile Ads SDK from initializing its mediation adapters on its own.
        MobileAds.disableMediationAdapterInitialization(applicationContext)

        AdSettings.setDataProcessingOptions(arrayOfNulls(0))

        // Like the user identifier set next, this SDK setting is applied before initialize is
        // called below.
        AppLovinSdk.getInstance(applicationContext).settings.isCreativeDebuggerEnabled = false

        //用户标识符功能：sdkAccountId
        setUserId(applicationContext, DeviceInfoManager.sdkAccountId)

        // Segments are read from the preferences cache at this moment, so only data saved by an
        // earlier asyncUpdateUserAdsTags is used.
        val initializationConfiguration = AppLovinSdkInitializationConfiguration.builder(initParams?.appKey, applicationContext)
            .setMediationProvider("max")
            .setSegmentCollection(getMaxSegmentCollection(applicationContext))
            .build()

        // Runs asynchronously once AppLovin finishes. The listener gets its result before the user
        // ad value and ad config fetches start.
        AppLovinSdk.getInstance(applicationContext).initialize(initializationConfiguration) { configuration: AppLovinSdkConfiguration ->
            // AppLovin SDK is initialized
            val initResult = InitResult(
                UserAdConfigManager.getConditionGroup(Mediation.MAX),
                UserAdConfigManager.getResultGroup(Mediation.MAX)
            )
            callback.onCompleted(initResult)

            LogUtils.d("Init sdk success, countryCode = ${configuration.countryCode}, consentDialogState = " +
                    "${configuration.consentFlowUserGeography}")

            // 拉取用户广告价值
            UserAdValueManager.fetchUserAdValue(applicationContext, this, "max", null)
            // Marks ad init done for the ANR monitor only after getAdConfig has run on the worker
            // thread.
            ThreadHelper.postWorkThread {
                UserAdConfigManager.getAdConfig(applicationContext)
                AnrUtils.monitorAdInitDone()
            }

            // Runs last inside the completion callback, after the caller has already been
            // notified.
            DefaultAdManager.init(applicationContext)
        }

        //并发请求广告管理器
        AdsMultiLoadConfigManager.init(applicationContext.applicationContext, Mediation.MAX)

        // Recorded right away, without waiting for the SDK completion callback.
        mGameActivityComponentName = applicationContext.componentName
        // Registered on every call of this method, with no matching unregister in this class.
        applicationContext.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                activity?.let {
                    val callComponent = it.componentName
                    // Every activity's resume is forwarded to IronSource, not only the one passed
                    // to init.
                    IronSource.onResume(it)
                    // Only the game activity resuming is forwarded to the ad managers
                    if (mGameActivityComponentName == callComponent) {
                        mInterstitialAdManager.handleGameActivityOnResume()
                        mRewardedAdManager.handleGameActivityOnResume()
                    }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {
                // Called for every activity, mirroring the resume forwarding above.
                IronSource.onPause(activity)
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Only the five listed keys become segments. Each value goes through optString and toInt, and
     * an empty value becomes 0. Example: {"111":"5","222":"","999":"3"} gives segment 111 with [5]
     * and segment 222 with [0], and 999 is skipped. A non-numeric value or malformed JSON throws,
     * and the catch stops the loop. Segments added before that point stay in the builder.
     */
    private fun getMaxSegmentCollection(context: Context): MaxSegmentCollection {
        val builder =  MaxSegmentCollection.builder()
        val segmentsConfig = SpUtils.getString(context, MAX_SEGMENTS_CONFIG_KEY)
        if (!segmentsConfig.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(segmentsConfig)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key != null && key in  setOf("111","222","333","444","555")) {
                        val resultKey = jsonObject.optString(key)
                        if (resultKey.length == 0) {
                            builder.addSegment(MaxSegment(key.toInt(), listOf(0)))
                        } else {
                            builder.addSegment(MaxSegment(key.toInt(), listOf(jsonObject.optString(key).toInt())))
                        }
                    }
                }
            } catch (e: Exception) {}
        }
        // An empty collection is built when nothing is cached or no key qualifies.
        return builder.build()
    }

    //--------------------------------  Common Methods   --------------------------------

    /**
     * 设置开关
     */
    override fun enableLog(context: Context, enable: Boolean) {
        LogUtils.setDebug(enable)
        // One switch controls both this library's log output and AppLovin's verbose logging.
        AppLovinSdk.getInstance(context.applicationContext).settings.verboseLogging = enable
    }

    /**
     * Skips null, blank and repeated ids. Calling it twice with "abc" writes to AppLovin once.
     * Each load and show path calls it, so a changed sdkAccountId is picked up on the next ad
     * call.
     */
    private fun setUserId(context: Context, userId: String?) {
        if (!userId.isNullOrBlank() && userId != lastUserId) {
            lastUserId = userId
            LogUtils.e("setUserId = $userId")
            AppLovinSdk.getInstance(context).settings.userIdentifier = userId
        }
    }

    /**
     * Method can be called to set GDPR Consent to SDK
     */
    override fun setPrivacyConsent(context: Context, consent: Boolean) {
        LogUtils.d("setPrivacyConsent : " + consent)
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
    }

    override fun setIsAgeRestrictedUser(context: Context, isAgeRestrictedUser: Boolean) {
        LogUtils.d("setIsAgeRestrictedUser : $isAgeRestrictedUser")
        // The age restriction is applied through the do-not-sell flag.
        setDoNotSell(context, isAgeRestrictedUser)
    }

    /**
     * Starts from underAge and turns true if either opt-out config is set. So underAge = false
     * still yields true when isOptOut or isDoNotSell is true.
     */
    private fun setDoNotSell(context: Context, underAge: Boolean) {
        var doNotSell = underAge
        if (OptOutConfig.isOptOut(context) || OptOutConfig.isDoNotSell(context)) {
            doNotSell = true
        }
        LogUtils.d("setDoNotSell: $doNotSell")
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
    }

    /**
     * 获取广告单元id对应的缓存加载广告状态
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        // A null id is passed as an empty string. Only a status of 2 from the interstitial manager
        // leads to asking the rewarded manager. 2 is also what the typed overload returns for an
        // unknown type.
        var adLoadedStatus = mInterstitialAdManager.getAdLoadedStatus(adUnitId ?: "")
        // Status 2 from the interstitial manager: fall back to the rewarded manager
        if (adLoadedStatus == 2) {
            adLoadedStatus = mRewardedAdManager.getAdLoadedStatus(adUnitId ?: "")
        }
        return adLoadedStatus
    }

    /**
     * adType 1 asks the interstitial manager and 2 the rewarded manager. The rewarded manager gets
     * the nullable id unchanged, while the interstitial manager gets "" for null.
     */
    override fun getAdLoadedStatus(context: Context, adUnitId: String?, adType: Int): Int {
        return when (adType) {
            1 -> mInterstitialAdManager.getAdLoadedStatus(adUnitId ?: "")
            2 -> mRewardedAdManager.getAdLoadedStatus(adUnitId)
            else -> 2
        }
    }

    //--------------------------------  About Banner   --------------------------------

    override fun setBannerAdListener(adListener: OnAdListener?) {
        mBannerAdManager.setBannerAdListener(adListener)
    }

    /**
     * A null argument returns before any manager is touched. Otherwise the same listener is given
     * to all three managers.
     */
    override fun setOnPaidEventListener(onAdPaidEventListener: OnAdPaidEventListener?) {
        if (onAdPaidEventListener == null) {
            return
        }
        mBannerAdManager.setOnPaidEventListener(onAdPaidEventListener)
        mInterstitialAdManager.setOnPaidEventListener(onAdPaidEventListener)
        mRewardedAdManager.setOnPaidEventListener(onAdPaidEventListener)
    }

    /**
     * The user id is updated synchronously. The show is posted, so it runs on a later loop pass
     * even when called from the main thread.
     */
    override fun showBannerAd(activity: Activity?, adUnitId: String?, adSize: WellevexAdSize?, adPosition: Int) {
        if (activity == null) {
            return
        }
        setUserId(activity, DeviceInfoManager.sdkAccountId)
        mHandler.post {
            mBannerAdManager.showBannerAd(activity, adUnitId, adSize, adPosition)
        }
    }

    override fun showBannerAd(activity: Activity?, adUnitId: String?, adSize: WellevexAdSize?, x: Int, y: Int) {
        if (activity == null) {
            return
        }
        setUserId(activity, DeviceInfoManager.sdkAccountId)
        mHandler.post {
            mBannerAdManager.showBannerAd(activity, adUnitId, adSize, x, y)
        }
    }

    /**
     * Posted through the same handler as the show calls, so hides and shows run in the order they
     * were issued.
     */
    override fun hideBannerAd(adUnitId: String?) {
        mHandler.post {
            mBannerAdManager.hideBannerAd(adUnitId)
        }
    }

    override fun hideAllBannerAd() {
        mHandler.post {
            mBannerAdManager.hideAllBannerAd()
        }
    }

    //--------------------------------  About Interstitial   --------------------------------

    override fun setInterstitialAdListener(loadListener: OnInterstitialAdListener) {
        mInterstitialAdManager.setInterstitialAdListener(loadListener)
    }

    /**
     * Unlike banners, loads and shows go straight to the manager on the caller's thread.
     */
    override fun loadInterstitialAd(context: Context, adUnitIds: MutableList<String>?) {
        setUserId(context, DeviceInfoManager.sdkAccountId)
        mInterstitialAdManager.loadInterstitialAd(context, adUnitIds)
    }

    override fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        setUserId(activity, DeviceInfoManager.sdkAccountId)
        mInterstitialAdManager.showInterstitialAd(activity, adUnitId)
    }

    override fun getLoadedInterstitialAdList(context: Context): List<String> {
        return mInterstitialAdManager.getLoadedInterstitialAdList(context)
    }

    //--------------------------------  About Rewarded   --------------------------------

    override fun setRewardedAdLoadListener(loadListener: OnRewardedAdLoadListener) {
        mRewardedAdManager.setRewardedAdLoadListener(loadListener)
    }

    override fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        mRewardedAdManager.setRewardedAdShowListener(showListener)
    }

    override fun loadRewardedAd(context: Context, adUnitIds: MutableList<String>?) {
        setUserId(context, DeviceInfoManager.sdkAccountId)
        mRewardedAdManager.loadRewardedAd(context, adUnitIds)
    }

    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        setUserId(activity, DeviceInfoManager.sdkAccountId)
        mRewardedAdManager.showRewardedAd(activity, adUnitId)
    }

    override fun getLoadedRewardedAdList(context: Context): MutableList<String> {
        return mRewardedAdManager.getLoadedRewardedAdList(context)
    }

    //--------------------------------  About User Ads Value.   --------------------------------

    override fun asyncUpdateUserAdsTags(context: Context) {
        // Needs a non-blank account id. The fetched JSON is only cached, and
        // getMaxSegmentCollection reads it at the next init.
        val accountId = DeviceInfoManager.sdkAccountId
        if (accountId.isNullOrBlank()) {
            LogUtils.d("Max platform asyncUpdateUserAdsTags, account is null.")
            return
        }
        LogUtils.d("Max platform asyncUpdateUserAdsTags")
        ApiRequestManager.getAdsSegments(context, accountId, Mediation.MAX.label, object : RequestCallback {
            override fun onSuccess(data: JSONObject?) {
                // A null response leaves the cached segments as they were.
                data?.let {
                    try {
                        SpUtils.putString(context, MAX_SEGMENTS_CONFIG_KEY, data.toString())
                    } catch (e: Exception) {
                        LogUtils.e("request ads segments success, but exception: ${e.message}")
                    }
                }
            }
            override fun onFailure(code: Int, msg: String) {
                LogUtils.e("request ads segments failed. code: $code, msg: $msg")
                // This failure code clears the cached segments
                if (200000 == code) {
                    SpUtils.remove(context, MAX_SEGMENTS_CONFIG_KEY)
                }
            }
        })
    }

    // --------------------------------------------- Other  ------------------------------------------------ //

    override fun setDebugMode(context: Context) {

    }

    override fun openTestSuite(context: Context) {
        // Opens AppLovin's mediation debugger screen.
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    override fun setTestDeviceId(testDeviceId: String?) {
    }

    /**
     * Probes an ad unit by loading a throwaway MaxInterstitialAd on the UI thread. The ad is
     * destroyed on either result, and success is reported with a null value. The context must be
     * an Activity, or the cast inside the posted block throws.
     */
    override fun fetchAd(context: Context, adUnitId: String, callback: OnCallback<Any>?) {
        super.fetchAd(context, adUnitId, callback)
        ThreadHelper.postUIThread {
            val ad = MaxInterstitialAd(adUnitId, context as Activity)
            ad.setListener(object : MaxAdListener {
                override fun onAdLoaded(p0: MaxAd) {
                    ad.destroy()
                    if (callback != null) {
                        callback.onSuccess(null)
                    }
                }

                override fun onAdLoadFailed(p0: String, p1: MaxError) {
                    ad.destroy()
                    if (callback != null) {
                        callback.onFailed(p1.code, p1.message)
                    }
                }

                override fun onAdDisplayed(p0: MaxAd) {
                }

                override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
                }

                override fun onAdClicked(p0: MaxAd) {
                }

                override fun onAdHidden(p0: MaxAd) {
                }
            })
            ad.loadAd()
        }
    }

    /**
     * Adds nothing beyond the protocol's default preloading.
     */
    override fun startAdPreloading(activity: Activity, bannerUnitIds: Array<String>?, interstitialUnitIds: Array<String>?) {
        super.startAdPreloading(activity, bannerUnitIds, interstitialUnitIds)
    }

}

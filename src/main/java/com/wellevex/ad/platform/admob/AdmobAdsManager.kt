/*
 * Implements the ad platform protocol on top of Google Mobile Ads. Banner, interstitial and
 * rewarded requests go to three per-format managers, or to AdPreloadingManager whenever its
 * preloading flag is open. Init writes content-rating and age tags into the global request
 * configuration. It then fetches a bidder token on a new thread and, on that same thread, sets up
 * AppLovin, starts MobileAds and registers activity lifecycle callbacks. Privacy setters push
 * consent and age flags to each mediation SDK and also record them in gdprConsent and isUnderAge,
 * which the MobileAds init callback applies again.
 */
package com.wellevex.ad.platform.admob

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.internal.util.client.zzf
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ironsource.mediationsdk.IronSource
import com.facebook.ads.BidderTokenProvider
import com.wellevex.ad.bean.InitParams
import com.wellevex.ad.bean.InitResult
import com.wellevex.ad.bean.WellevexAdSize
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.MediationAdapterLibConfig
import com.wellevex.ad.config.OptOutConfig
import com.wellevex.ad.custom.DefaultAdManager
import com.wellevex.ad.listener.OnAdListener
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.listener.OnSdkInitCompleteListener
import com.wellevex.ad.listener.OnSingleCallback
import com.wellevex.ad.log.DeviceInfoManager
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.net.RequestCallback
import com.wellevex.ad.platform.admob.manager.AdRequestCreator
import com.wellevex.ad.platform.admob.manager.banner.BannerAdManager
import com.wellevex.ad.platform.admob.manager.interstitial.InterstitialAdManager
import com.wellevex.ad.platform.admob.manager.preloading.AdPreloadingManager
import com.wellevex.ad.platform.admob.manager.reward.RewardedAdManager
import com.wellevex.ad.platform.protocol.AdsManagerProtocol
import com.wellevex.ad.platform.protocol.UserAdConfigManager
import com.wellevex.ad.platform.protocol.UserAdValueManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings

import org.json.JSONObject

class AdmobAdsManager : AdsManagerProtocol {
    companion object {
        /**
         * Preference key that asyncUpdateUserAdsTags writes the segments JSON string under through
         * SpUtils, and removes on failure code 200000.
         */
        val ADMOB_SEGMENTS_CONFIG_KEY = "admob_segments_config_key"
    }

    /**
     * Component of the activity passed to init; onActivityResumed compares against it so reload
     * logic only fires when that activity comes back.
     */
    private var mGameActivityComponentName: ComponentName? = null
    /**
     * These three managers serve requests only while AdPreloadingManager.isPreloadIsOpen() is
     * false; otherwise every load, show and status call bypasses them.
     */
    private val mBannerAdManager = BannerAdManager()
    private val mInterstitialAdManager = InterstitialAdManager()
    private val mRewardedAdManager = RewardedAdManager()

    /**
     * UI线程handler
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Tri-state: -1 never set, 1 true, 0 false. setPrivacyConsent writes it, and the MobileAds
     * init callback applies it again when it is not -1.
     */
    private var gdprConsent = -1
    /**
     * Same tri-state as gdprConsent, written by setIsAgeRestrictedUser. setPrivacyConsent also
     * reads it for Moloco, where -1 counts as not under age.
     */
    private var isUnderAge = -1


    /**
     * Request configuration is updated synchronously on the caller's thread, before the token
     * thread starts, so MobileAds.initialize in doInit already sees the rating and age tags.
     */
    override fun init(
        activity: Activity, initParams: InitParams?,
        listener: OnSdkInitCompleteListener
    ) {
        super.init(activity, initParams, listener)

        // 更新AdRequest配置信息
        if (initParams != null) {
            // toBuilder starts from the current global configuration, so test device ids set
            // earlier survive this update.
            val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(initParams.getMaxAdContentRating())
            // Region 1 selects the child-directed tag, and any other region selects the
            // under-age-of-consent tag; only one is written. For example, region 1 with isUnderAge
            // true sets child-directed treatment to 1 and leaves the consent tag as it was.
            if (initParams.getRegion() == 1) {
                requestConfiguration.setTagForChildDirectedTreatment(if (initParams.isUnderAge()) 1 else 0)
            } else {
                requestConfiguration.setTagForUnderAgeOfConsent(if (initParams.isUnderAge()) 1 else 0)
            }
            MobileAds.setRequestConfiguration(requestConfiguration.build())
        }
        getFbBidderToken(activity) {
            doInit(activity, listener)
        }
    }

    /**
     * The token is fetched only to be logged. The runnable then runs on the same new thread, so
     * doInit and everything it calls directly run off the main thread.
     */
    private fun getFbBidderToken(context: Context, runnable: Runnable) {
        val applicationContext = context.applicationContext
        object : Thread() {
            override fun run() {
                super.run()
                LogUtils.d("getFbBidderToken =" + BidderTokenProvider.getBidderToken(applicationContext))
                runnable.run()
            }
        }.start()
    }

    /**
     * Configures AppLovin, logs the effective request configuration, and starts MobileAds.
     * Listener completion is deferred until both MobileAds init and the ad-config fetch have
     * called back.
     */
    private fun doInit(
        activity: Activity,
        listener: OnSdkInitCompleteListener
    ) {
        val context: Context = activity

        val settings = AppLovinSdk.getInstance(context).getSettings()
        // Creative debugger starts disabled here; setDebugMode is the only place shown that turns
        // it on.
        settings.setCreativeDebuggerEnabled(false)

        // requestConfiguration
        val requestConfiguration = MobileAds.getRequestConfiguration()
        // Fallback label used only for the log when no rating was set.
        var maxAdContentRating = "MAX_AD_CONTENT_RATING_UNSPECIFIED"
        if (TextUtils.isEmpty(requestConfiguration.getMaxAdContentRating()).not()) {
            // TextUtils.isEmpty returns true for null, so the non-null assertion is only reached
            // for a non-empty rating.
            maxAdContentRating = requestConfiguration.getMaxAdContentRating()!!
        }
        LogUtils.d("MaxAdContentRating = $maxAdContentRating")
        // Logs the constant's name when the tag is unspecified; otherwise it logs true or false,
        // meaning whether the tag equals the TRUE constant.
        LogUtils.d("TagForChildDirectedTreatment = " +
                if (requestConfiguration.getTagForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED) "TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED"
                else (requestConfiguration.getTagForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
        )
        LogUtils.d("TagForUnderAgeOfContent = " +
                if (requestConfiguration.getTagForUnderAgeOfConsent() == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED) "TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED"
                else (requestConfiguration.getTagForUnderAgeOfConsent() == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
        )


        // 初始化SDK，但 Initialize the Google Mobile Ads SDK on a background thread.
        // 放到后台线程执行，完成之后在 callback 进行后续操作
        MobileAds.initialize(context) { initializationStatus ->
            LogUtils.d("admob init complete = " + initializationStatus.getAdapterStatusMap())
            // Consent or age values set before MobileAds finished initializing are pushed again to
            // every SDK once it completes.
            if(gdprConsent != -1) {
                setPrivacyConsent(activity, gdprConsent == 1)
            }
            if(isUnderAge != -1) {
                setIsAgeRestrictedUser(activity, isUnderAge == 1)
            }

            // 获取用户广告化数据
            UserAdValueManager.fetchUserAdValue(context, this, "admob", null)
            // 获取AB Test数据
            ThreadHelper.postWorkThread {
                // The init listener fires only from this ad-config callback, with the condition
                // and result groups for ADMOB. The Int passed in is only logged.
                UserAdConfigManager.getAdConfig(activity, object : OnSingleCallback<Int> {
                    override fun callback(data: Int?) {
                        LogUtils.d("Admob init callback => $data")
                        if (listener != null) {
                            listener.onCompleted(
                                InitResult(
                                    UserAdConfigManager.getConditionGroup(
                                        Mediation.ADMOB
                                    ), UserAdConfigManager.getResultGroup(Mediation.ADMOB)
                                )
                            )
                        }
                        // Marks ad init as done for ANR monitoring, after the listener has been
                        // notified.
                        AnrUtils.monitorAdInitDone()
                    }
                })
            }
            // Runs right after the work-thread post is queued, so it does not wait for the ad
            // config to arrive.
            DefaultAdManager.init(context)
        }

        // 注册Activity生命周期回调，用于在game页面回来时，执行插屏、激励视频加载等业务逻辑
        mGameActivityComponentName = activity.componentName
        activity.application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // ignore
            }

            override fun onActivityStarted(activity: Activity) {
                // ignore
            }

            override fun onActivityResumed(activity: Activity) {
                // IronSource resume and pause are forwarded for every activity, not only the game
                // activity.
                IronSource.onResume(activity)

                if (activity.componentName == mGameActivityComponentName) {
                    // With preloading open, only AdPreloadingManager reacts; otherwise the
                    // rewarded and interstitial managers each handle the resume.
                    if (AdPreloadingManager.isPreloadIsOpen()) {
                        AdPreloadingManager.handleGameActivityOnResume()
                    } else {
                        // 回到 game activity，尝试加载激励视频
                        mRewardedAdManager.handleGameActivityOnResume()
                        mInterstitialAdManager.handleGameActivityOnResume()
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                IronSource.onPause(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // ignore
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // ignore
            }

            override fun onActivityDestroyed(activity: Activity) {
                // ignore
            }
        })
    }

    override fun enableLog(context: Context, enable: Boolean) {
        LogUtils.setDebug(enable)
    }

    /**
     * Pushes one consent flag to AppLovin, Vungle, IronSource, the AdMob request creator, Unity
     * Ads metadata, and, where their adapters exist, MTG and Moloco. The flag is stored last, for
     * replay after init.
     */
    override fun setPrivacyConsent(ctx: Context, consent: Boolean) {
        LogUtils.d("setPrivacyConsent: $consent")
        val applicationContext = ctx.getApplicationContext()
        // Applovin
        AppLovinPrivacySettings.setHasUserConsent(consent, applicationContext)
        // vungle
        VunglePrivacySettings.setGDPRStatus(consent, "1.0.0")
        // ironSource
        IronSource.setConsent(consent)
        // admob
        AdRequestCreator.setConsentGdpr(consent)

        // Unity Ads metadata takes effect only after commit().
        val metaData = MetaData(applicationContext)
        metaData.set("gdpr.consent", consent)
        metaData.commit()

        // mtg
        if (MediationAdapterLibConfig.Companion.checkAdapterLibExist(
            Mediation.ADMOB,
            MediationAdapterLibConfig.AdChannel.MTG
        )
        ) {
            // MTG is only touched when its adapter library is present for the ADMOB mediation;
            // otherwise the call is skipped and logged.
            MBridgeSDKFactory.getMBridgeSDK()
                .setConsentStatus(applicationContext, if (consent) 1 else 0)
        } else {
            LogUtils.d("setPrivacyConsent,ignore admob-mtg")
        }

        // moloco
        if (MediationAdapterLibConfig.Companion.checkAdapterLibExist(
            Mediation.ADMOB,
            MediationAdapterLibConfig.AdChannel.Moloco
        )
        ) {
            // Uses the stored isUnderAge for both age flags. If setIsAgeRestrictedUser has not run
            // yet (-1), both are false; for example, consent true with isUnderAge -1 gives
            // settings (true, false, false).
            MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(
                consent,
                isUnderAge == 1,
                isUnderAge == 1
            )
        )
        } else {
            LogUtils.d("setPrivacyConsent,ignore admob-moloco")
        }
        // Stored after every SDK call, so the Moloco call above still sees the previous
        // gdprConsent only through isUnderAge, not this value.
        gdprConsent = if (consent) 1 else 0
    }

    /**
     * Spreads one under-age flag across Unity Ads metadata, IronSource, Vungle, MTG and Moloco,
     * then derives do-not-sell. Unity Ads and Vungle CCPA receive the inverted value.
     */
    override fun setIsAgeRestrictedUser(context: Context, underAge: Boolean) {
        LogUtils.d("setIsAgeRestrictedUser: $underAge")
        val metaData = MetaData(context)
        // Both Unity keys are written as !underAge, each with its own MetaData instance and
        // commit.
        metaData.set("privacy.useroveragelimit", !underAge)
        metaData.commit()
        val metaDataP = MetaData(context)
        metaDataP.set("privacy.consent", !underAge)
        metaDataP.commit()

        // ironSource
        IronSource.setMetaData("is_child_directed", underAge.toString())

        // vungle
        VunglePrivacySettings.setCCPAStatus(!underAge)
        // Vungle CCPA gets !underAge while COPPA gets underAge; for example, underAge true sets
        // CCPA false and COPPA true.
        VunglePrivacySettings.setCOPPAStatus(underAge)

        // mtg
        if (MediationAdapterLibConfig.Companion.checkAdapterLibExist(
            Mediation.ADMOB,
            MediationAdapterLibConfig.AdChannel.MTG
        )
        ) {
            // MTG's do-not-track status is set to the under-age flag directly.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(underAge)
        } else {
            LogUtils.d("setIsAgeRestrictedUser,ignore admob-mtg")
        }

        // moloco
        if (MediationAdapterLibConfig.Companion.checkAdapterLibExist(
                Mediation.ADMOB,
                MediationAdapterLibConfig.AdChannel.Moloco
            )
        ) {
            // Consent comes from the stored gdprConsent, where only 1 counts as consent, so -1 or
            // 0 both send false.
            MolocoPrivacy.setPrivacy(
                MolocoPrivacy.PrivacySettings(
                gdprConsent == 1,
                underAge,
                underAge
            )
            )
        } else {
            LogUtils.d("setIsAgeRestrictedUser,ignore admob-moloco")
        }
        // Runs before isUnderAge is updated; setDoNotSell uses its parameter, not the field.
        setDoNotSell(context, underAge)
        isUnderAge = if (underAge) 1 else 0
    }

    /**
     * Do-not-sell is true if the user is under age or if either opt-out setting is on. For
     * example, underAge false with isOptOut true still sends true to AppLovin and IronSource.
     */
    private fun setDoNotSell(context: Context, underAge: Boolean) {
        var doNotSell = underAge
        if (OptOutConfig.isOptOut(context) || OptOutConfig.isDoNotSell(context)) {
            doNotSell = true
        }
        LogUtils.d("setDoNotSell: $doNotSell")
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
        IronSource.setMetaData("do_not_sell", doNotSell.toString())
    }

    /**
     * Null or empty ids leave the configuration unchanged. A new call replaces the list with this
     * single id rather than appending to it.
     */
    override fun setTestDeviceId(testDeviceId: String?) {
        if (testDeviceId == null || testDeviceId.isEmpty()) {
            return
        }
        LogUtils.e("添加测试设备id = $testDeviceId")
        val testDeviceIds = listOf(testDeviceId)
        // The builder starts from the current configuration, so the content rating and age tags
        // that init set are kept.
        val configuration = MobileAds.getRequestConfiguration().toBuilder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)
        MobileAds.getRequestConfiguration().toBuilder().build()
    }

    /**
     * With preloading open, AdPreloadingManager answers for every id. Otherwise the interstitial
     * manager is asked first, then the rewarded manager, and an id neither claims yields 2.
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        if (AdPreloadingManager.isPreloadIsOpen()) {
            return AdPreloadingManager.getAdLoadedStatus(adUnitId)
        }

        return when {
            mInterstitialAdManager.isInterstitialAdUnitId(adUnitId) -> {
                mInterstitialAdManager.getAdLoadedStatus(adUnitId)
            }

            mRewardedAdManager.isRewardedAdUnitId(adUnitId) -> {
                mRewardedAdManager.getAdLoadedStatus(adUnitId)
            }

            else -> 2
        }
    }

    /**
     * adType picks the manager directly without checking the id: 1 interstitial, 2 rewarded, any
     * other type returns 2.
     */
    override fun getAdLoadedStatus(context: Context, adUnitId: String?, adType: Int): Int {
        if (AdPreloadingManager.isPreloadIsOpen()) {
            return AdPreloadingManager.getAdLoadedStatus(context, adUnitId, adType)
        }

        return when (adType) {
            1 -> mInterstitialAdManager.getAdLoadedStatus(adUnitId)
            2 -> mRewardedAdManager.getAdLoadedStatus(adUnitId)
            else -> 2
        }
    }

    /*----------Banner 相关------------*/
    override fun setBannerAdListener(adListener: OnAdListener?) {
        mBannerAdManager.setBannerAdListener(adListener)
    }

    /**
     * A null listener is ignored, so previously set listeners stay in place. A non-null one goes
     * to all three managers and the preloading manager.
     */
    override fun setOnPaidEventListener(onAdPaidEventListener: OnAdPaidEventListener?) {
        if (onAdPaidEventListener != null) {
            mInterstitialAdManager.setOnPaidEventListener(onAdPaidEventListener)
            mRewardedAdManager.setOnPaidEventListener(onAdPaidEventListener)
            mBannerAdManager.setOnPaidEventListener(onAdPaidEventListener)
            AdPreloadingManager.setOnPaidEventListener(onAdPaidEventListener)
        }
    }

    /**
     * Both banner overloads and both hide calls are posted to the main looper, so they return
     * before the banner manager acts.
     */
    override fun showBannerAd(
        activity: Activity?, adUnitId: String?,
        adSize: WellevexAdSize?, adPosition: Int
    ) {
        mHandler.post {
            mBannerAdManager.showBannerAd(activity, adUnitId, adSize, adPosition)
        }
    }

    override fun showBannerAd(
        activity: Activity?,
        adUnitId: String?,
        adSize: WellevexAdSize?,
        x: Int,
        y: Int
    ) {
        mHandler.post {
            mBannerAdManager.showBannerAd(activity, adUnitId, adSize, x, y)
        }
    }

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

    /*--------Interstitial 相关-----------*/
    override fun setInterstitialAdListener(loadListener: OnInterstitialAdListener) {
        // Registered on both paths, so callbacks still arrive whichever route isPreloadIsOpen
        // selects when a load runs.
        mInterstitialAdManager.setInterstitialAdListener(loadListener)
        AdPreloadingManager.setInterstitialAdListener(loadListener)
    }

    /**
     * The preloading check happens inside the posted block, so the route follows the flag at
     * execution time, not at call time.
     */
    override fun loadInterstitialAd(context: Context, adUnitIds: List<String>?) {
        LogUtils.e("loadInterstitialAd")
        mHandler.post {
            if (AdPreloadingManager.isPreloadIsOpen()) {
                AdPreloadingManager.loadInterstitialAd(context, adUnitIds)
            } else {
                mInterstitialAdManager.loadInterstitialAd(context, adUnitIds)
            }
        }
    }

    override fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        mHandler.post {
            if (AdPreloadingManager.isPreloadIsOpen()) {
                AdPreloadingManager.showInterstitialAd(activity, adUnitId)
            } else {
                mInterstitialAdManager.showInterstitialAd(activity, adUnitId)
            }
        }
    }

    /**
     * Not posted; runs on the caller's thread and reads from whichever manager the preloading flag
     * selects at that moment.
     */
    override fun getLoadedInterstitialAdList(context: Context): List<String> {
        return if (AdPreloadingManager.isPreloadIsOpen())
            AdPreloadingManager.getLoadedInterstitialAdList(context)
        else mInterstitialAdManager.getLoadedInterstitialAdList(context)
    }

    /*--------Reward 相关-----------*/
    override fun setRewardedAdLoadListener(loadListener: OnRewardedAdLoadListener) {
        // Like the interstitial listener, set on both the rewarded manager and the preloading
        // manager.
        mRewardedAdManager.setRewardedAdLoadListener(loadListener)
        AdPreloadingManager.setRewardedAdLoadListener(loadListener)
    }

    override fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        mRewardedAdManager.setRewardedAdShowListener(showListener)
        AdPreloadingManager.setRewardedAdShowListener(showListener)
    }

    /**
     * Same posting and routing as loadInterstitialAd, with the flag checked when the block runs.
     */
    override fun loadRewardedAd(context: Context, adUnitIds: List<String>?) {
        LogUtils.e("loadRewardedAd")
        mHandler.post {
            if (AdPreloadingManager.isPreloadIsOpen()) {
                AdPreloadingManager.loadRewardedAd(context, adUnitIds)
            } else {
                mRewardedAdManager.loadRewardedAd(context, adUnitIds)
            }
        }
    }

    /**
     * Posted to the main looper; the preloading flag is read when the block runs.
     */
    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        mHandler.post {
            if (AdPreloadingManager.isPreloadIsOpen()) {
                AdPreloadingManager.showRewardedAd(activity, adUnitId)
            } else {
                mRewardedAdManager.showRewardedAd(activity, adUnitId)
            }
        }
    }

    /**
     * Runs on the caller's thread, same as getLoadedInterstitialAdList.
     */
    override fun getLoadedRewardedAdList(context: Context): List<String> {
        return if (AdPreloadingManager.isPreloadIsOpen())
            AdPreloadingManager.getLoadedRewardedAdList(context)
        else mRewardedAdManager.getLoadedRewardedAdList(context)
    }

    /**
     * Requires a non-blank sdkAccountId; a blank id returns before any request. The result is
     * persisted for later reads under ADMOB_SEGMENTS_CONFIG_KEY.
     */
    override fun asyncUpdateUserAdsTags(context: Context) {
        val sdkAccountId = DeviceInfoManager.sdkAccountId
        if (sdkAccountId.isBlank()) {
            LogUtils.d("Admob platform asyncUpdateUserAdsTags, account is null.")
            return
        }
        LogUtils.d("Admob platform asyncUpdateUserAdsTags")
        ApiRequestManager.getAdsSegments(context, sdkAccountId, Mediation.ADMOB.label,
            object : RequestCallback {
                override fun onSuccess(data: JSONObject?) {
                    try {
                        if (data != null) {
                            // A null payload leaves any previously stored segments untouched; a
                            // non-null one overwrites them as a JSON string.
                            SpUtils.putString(context, ADMOB_SEGMENTS_CONFIG_KEY, data.toString())
                        }
                    } catch (e: Exception) {
                        LogUtils.e("request ads segments success, but exception: ${e.message}")
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    LogUtils.e("request ads segments failed. code: $code, msg: $msg")
                    // Only failure code 200000 clears the stored segments; any other code keeps
                    // the last stored value.
                    if (200000 == code) {
                        SpUtils.remove(context, ADMOB_SEGMENTS_CONFIG_KEY)
                    }
                }
            })
    }

    /**
     * 设置debug模式
     */
    override fun setDebugMode(context: Context) {
        // Turns on the AppLovin creative debugger that doInit disables.
        AppLovinSdk.getInstance(context).settings.setCreativeDebuggerEnabled(true)
    }

    override fun openTestSuite(context: Context) {
        // The id returned by zzf.zzz is registered through setTestDeviceId, so the AdRequest built
        // next can report whether this device now counts as a test device.
        val deviceId = zzf.zzz(context)
        setTestDeviceId(deviceId)
        val adRequest = AdRequest.Builder().build()
        LogUtils.d("Admob openTestSuite, isTestDevice = ${adRequest.isTestDevice(context)}")
        // The lambda only receives an error, which is logged; nothing else reacts to it.
        MobileAds.openAdInspector(context) { error ->
            LogUtils.e("Admob openTestSuite failed, $error")
        }
    }

    /**
     * Loads an interstitial on the UI thread only to report the outcome. The loaded ad is not
     * kept, and success passes null to the callback.
     */
    override fun fetchAd(context: Context, adUnitId: String, callback: OnCallback<Any>?) {
        super.fetchAd(context, adUnitId, callback)

        ThreadHelper.postUIThread {
            InterstitialAd.load(
                context,
                adUnitId,
                AdRequestCreator
                    .createAdRequest(context)
                    .build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        if (callback != null) {
                            callback.onSuccess(null)
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        if (callback != null) {
                            // Failures forward the load error's code and message to the callback.
                            callback.onFailed(loadAdError.code, loadAdError.message)
                        }
                    }
                })
        }
    }

    override fun startAdPreloading(
        activity: Activity, interstitialUnitIds: Array<String>?,
        rewardedUnitIds: Array<String>?
    ) {
        super.startAdPreloading(activity, interstitialUnitIds, rewardedUnitIds)

        // Hands both id arrays to AdPreloadingManager after super runs. Once its preloading flag
        // is open, the load, show and status methods above route to it instead of the per-format
        // managers.
        AdPreloadingManager.startPreloading(activity, interstitialUnitIds, rewardedUnitIds)
    }
}

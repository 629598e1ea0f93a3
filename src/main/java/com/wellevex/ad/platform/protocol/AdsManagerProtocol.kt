/*
 * Defines the contract for a platform ads manager, which combines the banner, interstitial and
 * rewarded manager interfaces with SDK setup, load status, logging and privacy calls. Only init,
 * startAdPreloading and fetchAd have default bodies, so every other method must be implemented.
 */
package com.wellevex.ad.platform.protocol

import android.app.Activity
import android.content.Context
import com.wellevex.ad.bean.InitParams
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.listener.OnSdkInitCompleteListener
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.platform.protocol.manager.IBannerAdManager
import com.wellevex.ad.platform.protocol.manager.IInterstitialAdManager
import com.wellevex.ad.platform.protocol.manager.IRewardedAdManager

interface AdsManagerProtocol: IBannerAdManager, IInterstitialAdManager, IRewardedAdManager {

    /**
     * The default body prepares AdConfig and the log event manager with the activity. It ignores
     * initParams and does not call the listener itself.
     */
    fun init(activity: Activity, initParams: InitParams?, listener: OnSdkInitCompleteListener) {
        AdConfig.getInstance().init(activity)
        LogEventManger.init(activity)
    }

    /**
     * The default body does nothing, and fetchAd below likewise never calls its callback.
     */
    fun startAdPreloading(activity: Activity,
                          interstitialUnitIds: Array<String>?, rewardedUnitIds: Array<String>?) {

    }

    fun fetchAd(context: Context, adUnitId: String, callback: OnCallback<Any>?) {

    }

    fun getAdLoadedStatus(context: Context, adUnitId: String?, adType: Int): Int

    fun setTestDeviceId(testDeviceId: String?)

    fun enableLog(context: Context, enable: Boolean)

    fun setPrivacyConsent(ctx: Context, consent: Boolean)

    fun setIsAgeRestrictedUser(context: Context, underAge: Boolean)

    fun setDebugMode(context: Context)

    fun openTestSuite(context: Context)

    fun asyncUpdateUserAdsTags(context: Context)
}

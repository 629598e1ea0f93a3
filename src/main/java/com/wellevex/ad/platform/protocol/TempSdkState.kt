/*
 * Holds optional SDK settings and listeners, and handleTempSdkState pushes each one that is set
 * onto an AdsManagerProtocol in a fixed order, skipping the ones left null.
 */
package com.wellevex.ad.platform.protocol

import android.content.Context

import com.wellevex.ad.listener.OnAdListener
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener

/**
 * Stored SDK settings that [handleTempSdkState] applies to an [AdsManagerProtocol].
 */
class TempSdkState {
    /**
     * Nullable settings use null to mean "not set", so handleTempSdkState skips them rather than
     * pushing a default value.
     */
    var enableLog: Boolean? = null
    var privacyConsent: Boolean? = null
    var underAge: Boolean? = null
    var bannerAdListener: OnAdListener? = null
    var interstitialAdListener: OnInterstitialAdListener? = null
    var onPaidEventListener: OnAdPaidEventListener? = null
    var rewardedAdLoadListener: OnRewardedAdLoadListener? = null
    var rewardedAdShowListener: OnRewardedAdShowListener? = null

    /**
     * A one-shot request: handleTempSdkState clears it after the update call, so a second
     * handleTempSdkState does not repeat the update unless the flag is set again.
     */
    var callAsyncUpdateUserAdsTags: Boolean = false
    var debugMode: Boolean = false
    var testDeviceId: String? = null

    /**
     * The flag is cleared even when adSdk is null, because only the SDK calls are null-safe and
     * the assignment is not.
     */
    fun handleTempSdkState(context: Context, adSdk: AdsManagerProtocol?) {
        testDeviceId?.let {
            adSdk?.setTestDeviceId(it)
        }
        enableLog?.let {
            adSdk?.enableLog(context, it)
        }
        privacyConsent?.let {
            adSdk?.setPrivacyConsent(context, it)
        }
        underAge?.let {
            adSdk?.setIsAgeRestrictedUser(context, it)
        }
        bannerAdListener?.let {
            adSdk?.setBannerAdListener(it)
        }
        interstitialAdListener?.let {
            adSdk?.setInterstitialAdListener(it)
        }
        onPaidEventListener?.let {
            adSdk?.setOnPaidEventListener(it)
        }
        rewardedAdLoadListener?.let {
            adSdk?.setRewardedAdLoadListener(it)
        }
        rewardedAdShowListener?.let {
            adSdk?.setRewardedAdShowListener(it)
        }
        if (callAsyncUpdateUserAdsTags) {
            adSdk?.asyncUpdateUserAdsTags(context)
            callAsyncUpdateUserAdsTags = false
        }
        // Unlike callAsyncUpdateUserAdsTags, debugMode is never reset here, so every call applies
        // it again.
        if (debugMode) {
            adSdk?.setDebugMode(context)
        }
    }
}

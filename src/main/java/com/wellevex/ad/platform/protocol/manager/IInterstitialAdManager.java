/*
 * Contract for an interstitial ad backend: it loads a list of ad unit ids, returns the loaded
 * subset, and shows one unit in an Activity. Ad and paid events go to the listeners that were set,
 * and it also inherits IAdLoadedStatus.
 */
package com.wellevex.ad.platform.protocol.manager;

import android.app.Activity;
import android.content.Context;

import com.wellevex.ad.listener.IAdLoadedStatus;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.listener.OnInterstitialAdListener;

import java.util.List;

/**
 * @Description: InterstitialAdManager
 */
public interface IInterstitialAdManager extends IAdLoadedStatus {

    void setInterstitialAdListener(OnInterstitialAdListener adListener);

    void setOnPaidEventListener(OnAdPaidEventListener listener);

    void showInterstitialAd(Activity activity,String adUnit);

    void loadInterstitialAd(Context context, List<String> list);

    List<String> getLoadedInterstitialAdList(Context context);
}

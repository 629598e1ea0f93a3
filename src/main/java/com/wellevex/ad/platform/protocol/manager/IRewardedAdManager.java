/*
 * Contract for a rewarded ad backend that follows the interstitial one but keeps separate load and
 * show listeners. A list of ad unit ids is loaded, the loaded subset can be queried, and one unit
 * is shown in an Activity, with paid events going to their own listener.
 */
package com.wellevex.ad.platform.protocol.manager;

import android.app.Activity;
import android.content.Context;

import com.wellevex.ad.listener.IAdLoadedStatus;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.listener.OnRewardedAdLoadListener;
import com.wellevex.ad.listener.OnRewardedAdShowListener;

import java.util.List;

/**
 * @Description: RewardedAdManager
 */
public interface IRewardedAdManager extends IAdLoadedStatus {

    void setRewardedAdLoadListener(OnRewardedAdLoadListener adLoadListener);

    void setRewardedAdShowListener(OnRewardedAdShowListener adShowListener);

    void setOnPaidEventListener(OnAdPaidEventListener listener);

    void showRewardedAd(Activity activity, String adUnit);

    void loadRewardedAd(Context context, List<String> adUnitIdList);

    List<String> getLoadedRewardedAdList(Context context);
}

/*
 * Callbacks reporting whether a rewarded ad load succeeded, or failed with an error.
 */
package com.wellevex.ad.listener;

import com.wellevex.ad.bean.AdData;
import com.wellevex.ad.bean.WellevexAdError;

/**
 * Rewarded Ad Load Listener.
 *
 */
public interface OnRewardedAdLoadListener {
    void onRewardedAdLoaded(AdData data);

    void onRewardedAdFailedToLoaded(AdData data, WellevexAdError adError);
}

/*
 * Callbacks for ad lifecycle events; each receives an AdData describing the ad unit, and the two
 * failure callbacks also get a WellevexAdError.
 */
package com.wellevex.ad.listener;

import com.wellevex.ad.bean.AdData;
import com.wellevex.ad.bean.WellevexAdError;

/**
 * 广告事件监听接口
 *
 */
public interface OnAdListener {
    void onAdLoaded(AdData data);

    void onAdFailedToLoad(AdData data, WellevexAdError adError);

    void onAdShowFailed(AdData data, WellevexAdError adError);

    void onAdClicked(AdData data);

    void onAdImpression(AdData data);

    void onAdOpened(AdData data);

    void onAdClosed(AdData data);

    void onAdExpanded(AdData data);

    void onAdCollapsed(AdData data);
}

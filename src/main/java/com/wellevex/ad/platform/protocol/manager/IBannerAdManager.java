/*
 * Contract for a banner ad backend: it takes ad and paid-event listeners, shows a banner for an ad
 * unit at either an integer position code or dp offsets, and hides one unit by id or all banners.
 */
package com.wellevex.ad.platform.protocol.manager;

import android.app.Activity;

import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;

/**
 * @Description: BannerAdManager
 */
public interface IBannerAdManager {

    void setBannerAdListener(OnAdListener adListener);

    void setOnPaidEventListener(OnAdPaidEventListener listener);

    void showBannerAd(Activity activity,String adUnit,WellevexAdSize size,int adPosition);

    void showBannerAd(Activity activity,String adUnit,WellevexAdSize size, int horizontalDP,int verticalDP);

    void hideAllBannerAd();

    void hideBannerAd(String adUnit);
}

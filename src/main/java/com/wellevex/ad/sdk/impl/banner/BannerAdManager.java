/*
 * Keeps at most one BannerAd per ad unit ID, created with the event and paid listeners set
 * beforehand. The first showBannerAd call for a unit builds the banner, posts its creation and
 * load, and stores it; later calls for that unit only show the stored banner again, ignoring the
 * new activity, size and position. Hiding looks banners up in the same map, and unit IDs never
 * shown are ignored.
 */
package com.wellevex.ad.sdk.impl.banner;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.sdk.AdRequestCreator;
import com.wellevex.ad.sdk.manager.IBannerAdManager;
import com.wellevex.ad.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BannerAdManager implements IBannerAdManager {

    private OnAdListener mOnAdListener;

    private OnAdPaidEventListener mOnAdPaidEventListener;

    /*临时测试手机id*/
    private String mTestDeviceId;

    /**
     * Entries are added only by showBannerAd and never removed here, so a hidden banner is reused
     * by the next show for its unit.
     */
    private Map<String, BannerAd> mAdMap = new HashMap<>();

    /**
     * 设置测试手机id
     *
     * @param testDeviceId
     */
    public void setTestDeviceId(String testDeviceId) {
        this.mTestDeviceId = testDeviceId;
    }

    /**
     * 设置Banner广告事件监听
     *
     * @param adListener
     */
    @Override
    public void setBannerAdListener(OnAdListener adListener) {
        this.mOnAdListener = adListener;
    }

    @Override
    public void setOnPaidEventListener(OnAdPaidEventListener onAdPaidEventListener) {
        mOnAdPaidEventListener = onAdPaidEventListener;
    }

    @Override
    public void showBannerAd(Activity activity, String adUnitId, AdSize adSize, int position) {
        // Without an event listener nothing happens; the check runs before the map lookup, so even
        // an existing banner is not shown again.
        if (mOnAdListener == null) {
            LogUtils.e("请先设置广告事件监听接口");
            return;
        }
        LogUtils.d("ShowBannerAd adUnitId = " + adUnitId);
        BannerAd bannerAd = mAdMap.get(adUnitId);
        if (bannerAd == null) {
            // Listeners are captured at construction, so setting new ones later does not reach
            // banners already in the map.
            bannerAd = new BannerAd(activity, mOnAdListener, mOnAdPaidEventListener);
            bannerAd.create(adUnitId, adSize, position);
            AdRequest createAdRequest = AdRequestCreator.create().build();
            bannerAd.loadAd(createAdRequest);
            mAdMap.put(adUnitId, bannerAd);
        } else {
            bannerAd.show();
        }
    }

    /**
     * 展示一个自定义位置的Banner广告
     *
     * @param activity
     * @param adUnitId
     * @param adSize
     * @param x
     * @param y
     */
    @Override
    public void showBannerAd(Activity activity, String adUnitId, AdSize adSize, int x, int y) {
        if (mOnAdListener == null) {
            LogUtils.e("请先设置广告事件监听接口");
            return;
        }
        LogUtils.d("ShowBannerAd adUnitId = " + adUnitId);
        BannerAd bannerAd = mAdMap.get(adUnitId);
        if (bannerAd == null) {
            bannerAd = new BannerAd(activity, mOnAdListener, mOnAdPaidEventListener);
            bannerAd.create(adUnitId, adSize, x, y);
            AdRequest createAdRequest = AdRequestCreator.create().build();
            bannerAd.loadAd(createAdRequest);
            mAdMap.put(adUnitId, bannerAd);
        } else {
            bannerAd.show();
        }
    }


    @Override
    public void hideBannerAd(String adUnitId) {
        BannerAd bannerAd = mAdMap.get(adUnitId);
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    @Override
    public void hideAllBannerAd() {
        // Delegates per key; each hide posts its own runnable to that banner's activity.
        for (String adUnitId : mAdMap.keySet()) {
            hideBannerAd(adUnitId);
        }
    }
}

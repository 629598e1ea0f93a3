/*
 * Keeps at most one BannerAd per ad unit id and drives its lifecycle. Each show call logs two BI
 * request events, tears down any banner already stored under that id, then creates a new one with
 * the listeners set at that moment and loads a request from AdRequestCreator.createAdRequest.
 * Hiding destroys the banner and drops it from the map, so a later show always builds a fresh
 * view. The ad listener must be set before any show call.
 */
package com.wellevex.ad.platform.admob.manager.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevex.ad.bean.AdLoadReasonType;
import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.log.BIDataUtils;
import com.wellevex.ad.log.bi.BILogTrack;
import com.wellevex.ad.platform.admob.manager.AdRequestCreator;
import com.wellevex.ad.platform.admob.utils.TransUtils;
import com.wellevex.ad.platform.protocol.manager.IBannerAdManager;
import com.wellevex.ad.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner 广告管理类
 *
 */
public class BannerAdManager implements IBannerAdManager {
    /**
     * Ad unit id to live banner; an entry lasts from show until hide, hideAll, or a later show
     * under the same id replaces it.
     */
    private Map<String, BannerAd> mAdMap = new HashMap<>();

    /** 广告事件监听接口 */
    private OnAdListener mOnAdListener;
    /**
     * Optional; handed to each new BannerAd, which checks it for null before use.
     */
    private OnAdPaidEventListener mOnAdPaidEventListener;

    private String mTestDeviceId;

    private final String adTypeInBI;

    public void setTestDeviceId(String testDeviceId) {
        this.mTestDeviceId = testDeviceId;
    }

    public BannerAdManager() {
        this.adTypeInBI = BIDataUtils.getAdType(3);
    }

    /**
     * 设置广告事件监听接口
     *
     * @param onAdListener 广告事件监听接口
     */
    @Override
    public void setBannerAdListener(OnAdListener onAdListener) {
        this.mOnAdListener = onAdListener;
    }

    /**
     * 设置广告收益事件监听接口
     *
     * @param onAdPaidEventListener 广告收益事件监听接口
     */
    @Override
    public void setOnPaidEventListener(OnAdPaidEventListener onAdPaidEventListener) {
        this.mOnAdPaidEventListener = onAdPaidEventListener;
    }

    /**
     * 展示 Banner 广告
     *
     * @param activity 当前上下文 activity
     * @param adUnitId 广告 Id
     * @param adSize   广告展示尺寸
     * @param position 广告展示位置
     */
    @Override
    public void showBannerAd(Activity activity, String adUnitId, WellevexAdSize adSize, int position) {
        // Without an ad listener nothing is requested. The listener is copied into each BannerAd,
        // so setting it later does not reach banners already shown.
        if (mOnAdListener == null) {
            LogUtils.e("请先设置广告事件监听接口");
            return;
        }
        LogUtils.d("ShowBannerAd adUnitId = " + adUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtils.e("show admob BannerAd failed, the adUnitId is null or empty.");
            return;
        }

        // Both request events are logged before the old banner is removed.
        BILogTrack.log("sdk_adrequest", BIDataUtils.getGameCallAdRequestData(adTypeInBI, adUnitId));
        BILogTrack.log("sdk_adrequestinner", BIDataUtils.getAdRequestInnerData(adTypeInBI, adUnitId, null, AdLoadReasonType.LOAD_WITH_GAME_CALL));

        // Replaces any banner under the same id: the old one is hidden and destroyed before the
        // new one is created.
        hideBannerAd(adUnitId);
        BannerAd bannerAd = new BannerAd(activity, mOnAdListener, mOnAdPaidEventListener);
        // create and loadAd post to the UI thread in that order, so the view exists before the
        // request is loaded.
        bannerAd.create(adUnitId, TransUtils.transAdSize(activity, adSize), position);
        bannerAd.loadAd(AdRequestCreator.createAdRequest(activity).build());
        // Registered at once, before the posted creation has necessarily run.
        mAdMap.put(adUnitId, bannerAd);
    }

    /**
     * 展示 Banner 广告
     *
     * @param activity 当前上下文 activity
     * @param adUnitId 广告 Id
     * @param adSize   广告展示尺寸
     * @param offsetX  广告展示位置 x轴的坐标
     * @param offsetY  广告展示位置 y轴的坐标
     */
    @Override
    public void showBannerAd(Activity activity, String adUnitId, WellevexAdSize adSize, int offsetX, int offsetY) {
        if (mOnAdListener == null) {
            LogUtils.e("请先设置广告事件监听接口");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtils.e("show admob BannerAd failed, the adUnitId is null or empty.");
            return;
        }
        LogUtils.d("ShowBannerAd adUnitId = " + adUnitId);

        BILogTrack.log("sdk_adrequest", BIDataUtils.getGameCallAdRequestData(adTypeInBI, adUnitId));
        BILogTrack.log("sdk_adrequestinner", BIDataUtils.getAdRequestInnerData(adTypeInBI, adUnitId, null, AdLoadReasonType.LOAD_WITH_GAME_CALL));

        hideBannerAd(adUnitId);
        BannerAd bannerAd = new BannerAd(activity, mOnAdListener, mOnAdPaidEventListener);
        // Offset variant: the banner uses position code -1 with these pixel offsets.
        bannerAd.create(adUnitId, TransUtils.transAdSize(activity, adSize), offsetX, offsetY);
        bannerAd.loadAd(AdRequestCreator.createAdRequest(activity).build());
        mAdMap.put(adUnitId, bannerAd);
    }

    /**
     * 隐藏 Banner 广告
     *
     * @param adUnitId 广告 Id
     */
    @Override
    public void hideBannerAd(String adUnitId) {
        BannerAd bannerAd = mAdMap.get(adUnitId);
        if (bannerAd != null) {
            // hide and destroy post in that order, so the view is paused and GONE before it is
            // destroyed.
            bannerAd.hide();
            bannerAd.destroy();
            // An id with no entry is a no-op.
            mAdMap.remove(adUnitId);
        }
    }

    /**
     * 隐藏所有 Banner 广告
     */
    @Override
    public void hideAllBannerAd() {
        for (BannerAd bannerAd : mAdMap.values()) {
            if (bannerAd != null) {
                bannerAd.hide();
                bannerAd.destroy();
            }
        }
        // Cleared after the loop instead of removing entries inside it, which would break the
        // values() iteration.
        mAdMap.clear();
    }
}

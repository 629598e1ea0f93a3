/*
 * Relays full-screen events for one shown interstitial to the base listener and adds manager side
 * effects: a show failure schedules a retry load, a successful show records currentAdData, and a
 * dismiss is filtered so the game gets one close per show before an optional preload. It works
 * with handleGameActivityOnResume through currentAdData and closeEventScheduledFutureMap.
 */
package com.wellevex.ad.platform.admob.manager.interstitial

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.platform.admob.manager.FullScreenContentListener
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils

internal class ShowAdListener(
    private val adManager: InterstitialAdManager,
    private val adUnitId: String,
    private val activity: Activity,
    onFullScreenContentCallback: OnInterstitialAdListener?
) : FullScreenContentListener<InterstitialAd>(onFullScreenContentCallback) {

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        adManager.scheduledLoadAd(adUnitId, AdLoadReasonType.RETRY_WITH_SHOW_FAILED)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        // Setting this lets handleGameActivityOnResume detect a missing dismiss; it stays set
        // until a dismiss or a resume clears it.
        adManager.currentAdData = adData
        AnrUtils.updateAdCurrentInfo(
            activity,
            Mediation.ADMOB.label,
            adData.getMediationAdapterClassName(),
            "interstitial",
            adData.responseId
        )
    }

    override fun onAdDismissedFullScreenContent() {
        //admob 会在中途退游戏关闭页面后多次回调 onAdDismissedFullScreenContent 事件，需要剔除重复事件
        if (adManager.currentAdData == null) {
            // currentAdData being null means a resume already took over, and removing the map
            // entry decides who sends the close: no entry or a finished task means the substitute
            // already fired or this is a repeat, so the event is dropped; otherwise the task is
            // cancelled and this real event is delivered.
            val closeEventScheduledFuture = adManager.closeEventScheduledFutureMap?.remove(adUnitId)
            if (closeEventScheduledFuture == null || closeEventScheduledFuture.isDone) {
                LogUtils.e("${adManager.tag}, sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.")
                return
            } else {
                LogUtils.e("有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调")
                closeEventScheduledFuture.cancel(true)
                //取消定时任务之后要记得移除，后面的就直接当正常的回调
                adManager.closeEventScheduledFutureMap?.remove(adUnitId)
            }
        }

        // When currentAdData was still set, no resume happened and the dismiss passes straight
        // through.
        adManager.currentAdData = null//清空当前数据

        LogUtils.d("${adManager.tag}, 正常回调onAdDismissedFullScreenContent事件")
        super.onAdDismissedFullScreenContent()
        LogUtils.d("${adManager.tag}, The interstitialAd has closed. The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd()}")
        // The preload uses the manager's mContext, and loadAd skips it if the unit is already
        // cached or loading.
        if (AdConfig.getInstance().isAutoPreLoadNextAd() && adManager.mContext != null) {
            LogUtils.d("Auto to load next interstitialAd.")
            adManager.loadAd(adManager.mContext!!, adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_CLOSE)
        }
    }

}

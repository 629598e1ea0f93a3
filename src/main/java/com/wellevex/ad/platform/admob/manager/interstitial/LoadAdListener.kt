/*
 * Handles load results for one ad unit of InterstitialAdManager: on success it cancels the pending
 * retry, drops the retry runnable, caches the ad, clears the loading flag and, when enabled,
 * schedules an expiry reload. On failure it clears the flag and hands off to scheduledLoadAd. Each
 * callback runs the base InterstitialAdLoadListener first, then updates the manager's shared maps
 * directly.
 */
package com.wellevex.ad.platform.admob.manager.interstitial

import android.content.Context

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper

import java.util.concurrent.ConcurrentHashMap

/**
 * The context is the one from the loadAd call that built this listener, and expiry reloads use it
 * rather than the manager's mContext.
 */
internal class LoadAdListener(
    private val adUnitId: String,
    private val adManager: InterstitialAdManager,
    private val context: Context, //记录当前 context, 用来重新缓存广告
    onAdListener: OnInterstitialAdListener?
) : InterstitialAdLoadListener(adUnitId, onAdListener) {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)

        //广告加载成功，取消当前广告的定时重新加载任务（定时重新加载广告任务的作用是用于广告加载失败时，定时补偿加载）
        if (adManager.scheduledAutoAdReloadMap.containsKey(adUnitId)) {
            LogUtils.d("${adManager.tag}, adLoad success, remove the autoReload future [${adUnitId}]")
            adManager.scheduledAutoAdReloadMap.remove(adUnitId)?.let { future ->
                if (!future.isDone) {
                    future.cancel(true)
                }
            }
        }
        //广告加载成功，会重置 scheduledRunnableReloadMap 定时重试，是为了下次广告加载失败时，可以重新开始定时加载
        if (adManager.scheduledRunnableReloadMap.containsKey(adUnitId)) {
            LogUtils.d("${adManager.tag}, adLoad success, remove the scheduledRunnable [${adUnitId}]")
            adManager.scheduledRunnableReloadMap.remove(adUnitId)
        }
        //缓存广告
        adManager.adMap[adUnitId] = interstitialAd
        // Storing false rather than removing the key keeps the id known to isInterstitialAdUnitId.
        adManager.adLoadingMap[adUnitId] = false //标记广告加载成功, 不在加载中

        //广告加载后会在一段时间后过期
        val extraTimeUnit = AdConfig.getInstance().getExpiredTimeUnit()
        if (AdConfig.getInstance().isEnableAdExpiredScheduled()) {
            LogUtils.d(
                "InterstitialAd, Start the scheduled, expiredTime = ${
                    AdConfig.getInstance().getExpiredTime()
                }, timeUnit = ${AdConfig.getInstance().getExpiredTimeUnit()}"
            )
            // For example, if AdConfig returns 30 and MINUTES, the cached ad is dropped 30 minutes
            // after loading and a reload starts; showing the ad earlier removes and cancels this
            // task.
            val future = ThreadHelper.schedule(AdConfig.getInstance().getExpiredTime(),  extraTimeUnit) {
                LogUtils.e("The Interstitial Ad is expired. adUnitId = $adUnitId, auto to reload the ad.")
                adManager.adMap.remove(adUnitId)
                adManager.loadAd(context, adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_AD_EXPIRED)

                //执行完毕标记任务完成
                adManager.scheduledFutureMap?.remove(adUnitId)
            }

            // The map is created here if absent, after scheduling, and a null future is not
            // stored.
            if (adManager.scheduledFutureMap == null) {
                adManager.scheduledFutureMap = ConcurrentHashMap()
            }
            future?.let {
                adManager.scheduledFutureMap?.put(adUnitId, future)
            }
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Clearing the flag before scheduling lets the retry's loadAd pass its loading check.
        adManager.adLoadingMap[adUnitId] = false //标记加载失败
        //加载失败后，定时重新加载广告
        adManager.scheduledLoadAd(adUnitId, AdLoadReasonType.RETRY_WITH_LOAD_FAILED)
    }

}

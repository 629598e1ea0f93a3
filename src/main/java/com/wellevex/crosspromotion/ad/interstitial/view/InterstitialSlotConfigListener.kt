/*
 * Does the same for VideoInterstitialAdDialog. A size change with no change of orientation posts a
 * delayed refresh, which calls applyLayoutSizes and then loadAdImages if contentReady is set. The
 * dialog's stored orientation and size are updated on every configuration change.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.content.ComponentCallbacks
import android.content.res.Configuration

/**
 * 插屏2的配置变化监听器：方向不变但屏幕尺寸变化时刷新布局
 */
class InterstitialSlotConfigListener(
    private val interstitialAd: VideoInterstitialAdDialog
) : ComponentCallbacks {

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == interstitialAd.orientation
            && (newConfig.screenWidthDp != interstitialAd.screenWidthDp
                    || newConfig.screenHeightDp != interstitialAd.screenHeightDp)
        ) {
            // 延迟 200ms 刷新布局
            interstitialAd.mainHandler?.postDelayed({
                refreshLayout(interstitialAd)
            }, 200)
        }
        // These values are updated even when the orientation changed, so a later resize in the
        // same orientation is compared against the latest size.
        interstitialAd.orientation = newConfig.orientation
        interstitialAd.screenWidthDp = newConfig.screenWidthDp
        interstitialAd.screenHeightDp = newConfig.screenHeightDp
    }

    override fun onLowMemory() {}

    companion object {
        /**
         * 刷新布局：内容就绪时重新应用尺寸并重新加载图片
         */
        fun refreshLayout(interstitialAd: VideoInterstitialAdDialog) {
            // contentReady is read when the posted block runs, 200 ms later, not when the block
            // was posted.
            if (interstitialAd.contentReady) {
                interstitialAd.applyLayoutSizes()
                interstitialAd.loadAdImages()
            }
        }
    }
}

/*
 * Watches configuration changes for an InterstitialAdView and rebuilds its layout when the screen
 * size changes but the orientation does not. The view's stored orientation and size are always
 * updated afterwards, so each change is compared with the one before it.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.content.ComponentCallbacks
import android.content.res.Configuration

class InterstitialConfigListener(private val adView: InterstitialAdView) : ComponentCallbacks {

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Same orientation but a new screen size: rebuild the layout after a short delay
        if (newConfig.orientation == adView.orientation
            && (newConfig.screenWidthDp != adView.screenWidthDp
                    || newConfig.screenHeightDp != adView.screenHeightDp)) {
            adView.handler?.postDelayed(
                { refreshAfterRotation(adView) }, 200)
        }
        // These fields are updated after the comparison. Updating them first would mean the size
        // check could never see a difference.
        with(adView) {
            orientation = newConfig.orientation
            screenWidthDp = newConfig.screenWidthDp
            screenHeightDp = newConfig.screenHeightDp
        }
    }

    override fun onLowMemory() {}

    private fun refreshAfterRotation(adView: InterstitialAdView) {
        // Only a view that is showing is rebuilt. clearLayout runs before applyLayout so the old
        // layout is removed first.
        if (adView.isShow) {
            adView.clearLayout()
            adView.applyLayout()
        }
    }
}

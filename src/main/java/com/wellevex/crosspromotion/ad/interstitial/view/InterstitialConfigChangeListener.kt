/*
 * Refreshes an InterstitialAdDialog's layout when the screen size changes but the orientation
 * stays the same, for example on a window resize. It compares the new configuration with the
 * orientation and size stored on the dialog, then overwrites them.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.content.ComponentCallbacks
import android.content.res.Configuration

class InterstitialConfigChangeListener(val interstitialAd: InterstitialAdDialog) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The comparison must run before the fields below are overwritten. Example: portrait both
        // times with a width change from 360 to 411 schedules a refresh.
        if (newConfig.orientation == interstitialAd.orientation
            && (newConfig.screenWidthDp != interstitialAd.screenWidthDp
                    || newConfig.screenHeightDp != interstitialAd.screenHeightDp)
        ) {
            // A null handler posts nothing. The block checks initialized when it runs, not when it
            // is posted.
            interstitialAd.handler?.postDelayed({
                refreshLayout(interstitialAd)
            }, 200)
        }
        interstitialAd.orientation = newConfig.orientation
        interstitialAd.screenWidthDp = newConfig.screenWidthDp
        interstitialAd.screenHeightDp = newConfig.screenHeightDp
    }

    override fun onLowMemory() {}

    companion object {
        fun refreshLayout(interstitialAd: InterstitialAdDialog) {
            if (interstitialAd.initialized) {
                interstitialAd.applyLayout()
                interstitialAd.loadAdContent()
            }
        }
    }
}

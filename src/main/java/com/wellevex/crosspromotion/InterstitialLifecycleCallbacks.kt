/*
 * Forwards activity pause and resume to the interstitial dialog held by CrossPromotionManager,
 * when one is set, casting it to AdController. The manager registers this class at application
 * start and unregisters it in releaseSDK.
 */
package com.wellevex.crosspromotion

import android.app.Activity
import com.wellevex.crosspromotion.ad.AdController
import com.wellevex.crosspromotion.utils.ActivityLifecycleAdapter

class InterstitialLifecycleCallbacks : ActivityLifecycleAdapter() {

    override fun onActivityPaused(activity: Activity) {
        val dialog = CrossPromotionManager.interstitialAdController.dialog
        if (dialog != null) {
            (dialog as AdController).pause(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val dialog = CrossPromotionManager.interstitialAdController.dialog
        if (dialog != null) {
            (dialog as AdController).resume(activity)
        }
    }
}

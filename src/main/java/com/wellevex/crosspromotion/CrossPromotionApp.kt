/*
 * Passes the Application to CrossPromotionManager at process start, ahead of any activity.
 */
package com.wellevex.crosspromotion

import android.app.Application

class CrossPromotionApp : Application() {

    override fun onCreate() {
        super.onCreate()
        CrossPromotionManager.onApplicationCreate(this)
    }
}

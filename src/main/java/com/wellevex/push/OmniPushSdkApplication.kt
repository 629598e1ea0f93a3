/*
 * Forwards application creation to OmniPushSdkManager.onAppCreate, which only logs a message.
 */
package com.wellevex.push

import android.app.Application

class OmniPushSdkApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        OmniPushSdkManager.onAppCreate(this)
    }
}

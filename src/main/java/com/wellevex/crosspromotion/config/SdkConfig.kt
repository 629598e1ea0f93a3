/*
 * Holds process-wide SDK settings that the request code reads. init must run before appContext is
 * read, or the lateinit access throws.
 */
package com.wellevex.crosspromotion.config

import android.app.Application
import android.content.Context

import com.wellevex.crosspromotion.utils.SdkLogger

object SdkConfig {

    lateinit var appContext: Context
    var gameId = 0
    var secretKey = ""
    var appId = ""
    var udid = ""
    var opacity = 0.5f

    fun init(context: Application) {
        this.appContext = context.applicationContext
        SdkLogger.logDebug("Debug is false")
    }

}

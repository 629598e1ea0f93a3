package com.wellevex.nosdk.web

import android.app.Activity
import android.app.Application
import android.os.Build
import android.webkit.WebView

/**
 * Prepares WebView in a process other than the app's main one: such a process needs a data
 * directory of its own, set once before its first WebView is made.
 */
object WebBootstrap {

    private var initialized = false

    @JvmStatic
    fun init(activity: Activity) {
        if (initialized || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        initialized = true
        val processName = Application.getProcessName()
        if (processName != activity.packageName) {
            WebView.setDataDirectorySuffix(processName.substringAfterLast(':'))
        }
    }
}

/*
 * Shows a dialog under the debug float window that catches touches, and tracks which activity is
 * resumed so the dialog belongs to the right one. The constructor registers lifecycle callbacks on
 * the application. When a different activity resumes, it is recorded and the dialog is marked
 * stale. The next show then builds a new DebugViewMaskDialog for that activity with the saved
 * dismiss listener.
 */
package com.wellevex.common.debugview

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle

/**
 * 在根悬浮窗下面进行拦截点击事件
 */
class DebugViewMask(activity: Activity) {

    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var maskDialog: DebugViewMaskDialog? = null
    private var currentActivity: Activity = activity
    /**
     * Set when a different activity resumes, so that show rebuilds the dialog.
     */
    private var needUpdateDialog = false

    init {
        val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                if (currentActivity != activity) {
                    currentActivity = activity
                    needUpdateDialog = true
                }
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Dismisses only when the destroyed activity is not the one currently tracked.
                if (currentActivity != activity) {
                    dismiss()
                }
            }
        }
        activity.application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    /**
     * Takes effect only when show next creates a dialog; an existing dialog keeps the listener it
     * was built with.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        onDismissListener = listener
    }

    fun show() {
        if (maskDialog == null || needUpdateDialog) {
            maskDialog = DebugViewMaskDialog(currentActivity)
            maskDialog?.setOnDismissListener(onDismissListener)
            needUpdateDialog = false
        }
        maskDialog?.show()
    }

    fun dismiss() {
        maskDialog?.dismiss()
    }
}

package com.wellevex.common.utils

import android.view.View
import android.view.Window

class WindowUtils {
    companion object {
        @JvmStatic
        fun hideSystemUI(window: Window?) {
            // A null window or decorView changes nothing. With IMMERSIVE_STICKY, a swipe shows the
            // bars briefly and they hide again without clearing these flags.
            window?.decorView?.systemUiVisibility = (
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars are hidden and shown.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the Nav bar and status bar
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }
}

package com.wellevex.nosdk.web

import android.net.Uri

/**
 * What a web container does with the calls its page makes through [jsbridge.JsBridge]: hand an
 * event on, or close itself.
 */
interface WebContainerListener {

    fun onWebEvent(url: Uri?, param: MutableMap<Any, Any>?)

    fun closeContainer()
}

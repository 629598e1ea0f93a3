package com.wellevex.nosdk.web.jsbridge

import android.net.Uri
import android.webkit.WebView
import com.wellevex.nosdk.web.WebContainerListener
import com.wellevex.nosdk.web.bean.OmniWebInterceptConfig

/**
 * The OmniSDK URL protocol of the web containers. A URL is taken from the page when its scheme is
 * "omnisdk" (host "close" closes the container; any other host is an event with the query
 * parameters) or when it starts with the url of an intercept item (its action "close" closes, any
 * other action is an event; a redirect_url is loaded in its place).
 */
class JsBridge(private val listener: WebContainerListener) {

    private var pageUrl: String? = null
    private var interceptConfig: OmniWebInterceptConfig? = null

    fun setup(url: String?, config: OmniWebInterceptConfig?) {
        pageUrl = url
        interceptConfig = config
    }

    fun handleUrl(view: WebView?, uri: Uri): Boolean {
        val params = HashMap<Any, Any>()
        if (uri.isHierarchical) {
            for (name in uri.queryParameterNames) {
                params[name] = uri.getQueryParameter(name) ?: ""
            }
        }
        if ("omnisdk".equals(uri.scheme, ignoreCase = true)) {
            dispatch(uri.host ?: "", uri, params)
            return true
        }
        val text = uri.toString()
        val item = interceptConfig?.items?.firstOrNull { it.url.isNotBlank() && text.startsWith(it.url) }
            ?: return false
        pageUrl?.let { params["page_url"] = it }
        if (item.redirect_url.isNotBlank()) {
            params["redirect_url"] = item.redirect_url
            view?.loadUrl(item.redirect_url)
        }
        dispatch(item.action, uri, params)
        return true
    }

    private fun dispatch(action: String, uri: Uri, params: HashMap<Any, Any>) {
        if (action == "close") {
            listener.closeContainer()
        } else {
            params["action"] = action
            listener.onWebEvent(uri, params)
        }
    }
}

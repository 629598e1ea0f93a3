/*
 * Wraps the bridge client to track the current page's URL and an MD5 of it without its query, and
 * to pass page-start, page-finish, error and navigation events to the owning view's listener. Each
 * lifecycle callback runs the superclass version before or alongside notifying the listener. When
 * interception is on, resource requests first go to OmniWebResourceManager, keyed by the page hash
 * and page URL, and fall back to default loading when it returns null.
 */
package com.wellevex.nosdk.web

import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.nosdk.web.cache.OmniWebResourceManager

class OmniWebViewClient(omniWebView: OmniWebView) : BridgeWebViewClient(omniWebView) {

    private var interceptEnabled: Boolean = false
    private val webView = omniWebView
    private var currentUrl: String = ""
    private var currentUrlMd5: String = ""

    fun setInterceptEnabled(enable: Boolean) {
        interceptEnabled = enable
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.onWebViewEventListener?.onPageFinished(view, url)
        LogUtils.d("OmniWebViewClient#onPageFinished, url = $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtils.d("OmniWebViewClient#onPageStarted, url = $url")
        // Each page start resets the page URL and hash that later intercepted requests pass to the
        // cache as their key.
        updateUrl(url)
        webView.onWebViewEventListener?.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        LogUtils.d("OmniWebViewClient#onReceivedError, url = $failingUrl")
        webView.onWebViewEventListener?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        LogUtils.d("OmniWebViewClient#shouldInterceptRequest[$interceptEnabled], url = $url")
        return if (interceptEnabled && url != null) {
            // The lookup uses the page's URL and hash, not only the requested URL; until a page
            // starts or recordUrl is called, both page fields are empty strings.
            val currentCachedResponse = OmniWebResourceManager.interceptRequest(currentUrlMd5, currentUrl, url)
            currentCachedResponse ?: super.shouldInterceptRequest(view, url)
        } else {
            super.shouldInterceptRequest(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Because of short-circuit evaluation, the superclass is asked only when there is no
        // listener or the listener returns false.
        return webView.onWebViewEventListener?.shouldOverrideUrl(view, url) == true ||
            super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The hash ignores everything from the first "?" onward, so "page?x=1" and "page?x=2" both
     * hash "page"; a null URL is stored as an empty string and hashed that way.
     */
    fun updateUrl(url: String?) {
        currentUrl = url ?: ""
        val indexOfSearch = currentUrl.indexOf("?")
        currentUrlMd5 = if (indexOfSearch != -1) {
            val newUrl = currentUrl.substring(0, indexOfSearch)
            LogUtils.d("OmniWebViewClient The md5 Url = $newUrl")
            SecurityUtils.MD5(newUrl)
        } else {
            LogUtils.d("OmniWebViewClient The md5 Url = $currentUrl")
            SecurityUtils.MD5(currentUrl)
        }
    }

}

/*
 * Extends the JS-bridge web view so its client is an OmniWebViewClient, which passes page events
 * to an optional listener and can answer requests from a resource cache. The intercept flag is
 * kept on the view and copied into the client when the client is generated, so a flag set before
 * or after that point reaches it. Until the client exists, recordUrl and setEnableInterceptRequest
 * only touch the view's own state.
 */
package com.wellevex.nosdk.web

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

class OmniWebView: BridgeWebView {

    private var webClient: OmniWebViewClient? = null
    private var interceptRequestEnabled: Boolean = false
    var onWebViewEventListener: WebViewEventListener? = null

    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun recordUrl(url: String) {
        webClient?.updateUrl(url)
    }

    /**
     * Keeps the created client in webClient so that recordUrl and setEnableInterceptRequest can
     * reach it later.
     */
    override fun generateBridgeWebViewClient(): BridgeWebViewClient {
        webClient = OmniWebViewClient(this).apply {
            setInterceptEnabled(interceptRequestEnabled)
        }
        return webClient as OmniWebViewClient
    }

    fun setEnableInterceptRequest(enable: Boolean) {
        interceptRequestEnabled = enable
        webClient?.setInterceptEnabled(interceptRequestEnabled)
    }

    interface WebViewEventListener {

        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

        fun shouldOverrideUrl(view: WebView?, url: String?): Boolean

        fun onPageFinished(view: WebView?, url: String?)
    }
}

/*
 * Switches the dialog to its error view, hiding the page, whenever the WebView reports a load
 * error; the dialog's refresh button reverses this.
 */
package com.wellevex.crosspromotion.ad.h5.view

import android.view.View
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

class H5ErrorWebViewClient(
    private val dialog: H5AdDialog,
    view: BridgeWebView
) : BridgeWebViewClient(view) {

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        dialog.errorView.visibility = View.VISIBLE
        dialog.webView.visibility = View.GONE
    }
}

/*
 * Bound service whose binder opens a web page. Each openWebView call keeps the caller's callback
 * in a static slot and starts WebContainerActivity with the given options. The stored callback is
 * shared by every instance, and isServiceAlive reports whether its remote binder is still alive.
 */
package com.wellevex.nosdk.web.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.wellevex.nosdk.WebViewCallback
import com.wellevex.nosdk.WebViewInterface
import com.wellevex.nosdk.bean.WebOptions
import com.wellevex.nosdk.web.activity.WebContainerActivity

class WebServerService : Service() {
    private var context: Context? = null

    private val binder: WebViewInterface.WebViewInterfaceStub =
        object : WebViewInterface.WebViewInterfaceStub() {
            override fun openWebView(webOptions: WebOptions?, callback: WebViewCallback?) {
                WebServerService.callback = callback
                val intent = Intent()
                // context is set in onCreate, which runs before any client can bind and reach this
                // call.
                intent.setClass(this@WebServerService.context!!, WebContainerActivity::class.java)
                val b = Bundle()
                // The activity receives the options parceled under "options" inside a Bundle that
                // is stored as the "data" extra.
                b.putParcelable("options", webOptions)
                intent.putExtra("data", b)
                intent.addFlags(268435456)
                this@WebServerService.context!!.startActivity(intent)
            }
        }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        /**
         * Replaced on every openWebView call, so only the latest caller's callback is kept.
         */
        var callback: WebViewCallback? = null

        fun isServiceAlive(): Boolean {
            // False when no callback has been set yet.
            return callback?.asBinder()?.isBinderAlive ?: false
        }
    }
}

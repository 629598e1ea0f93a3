/*
 * Owns one BillingClient and coordinates work that needs it connected. A ConnectionCallback runs
 * at once if the client is already connected; otherwise it waits in a concurrent queue that is
 * drained when setup finishes. connect is the public entry point: it wraps an OnSdkCallback in a
 * BillingConfigCallback, so a connection is followed by a billing-config fetch. Purchase updates
 * and disconnects are only logged.
 */
package com.wellevex.nosdk.channel.pay.helper

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.callback.OnSdkCallback
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class GoogleBillingHelper(context: Context) {

    internal val tag = "GoogleBillingConfigHelper"

    internal val pendingListeners: Queue<ConnectionCallback> = ConcurrentLinkedQueue()

    internal val billingClient: BillingClient =
        BillingClient.newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts().build()
            )
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                    LogUtils.d("$tag, onPurchasesUpdated")
                }
            })
            .build()


    interface ConnectionCallback {
        fun onResult(responseCode: Int, msg: String)
    }

    /**
     * In the CONNECTED state the listener runs at once with OK and an empty message. In CONNECTING
     * it is only queued, and the setup already under way will drain it. In any other state it is
     * queued and a new connection is started.
     */
    private fun runWhenConnected(listener: ConnectionCallback) {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            listener.onResult(BillingClient.BillingResponseCode.OK, "")
        } else {
            log("GoogleBilling is not connected. add the listener to queue. run after connected.")
            pendingListeners.add(listener)
            if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) {
                log("GoogleBilling is connecting")
            } else {
                log("GoogleBilling start connection")
                billingClient.startConnection(connectionListener)
            }
        }
    }


    fun connect(
        callback: OnSdkCallback<BillingConfig?>
    ) {
        runWhenConnected(BillingConfigCallback(callback, this@GoogleBillingHelper))
    }

    private fun log(msg: String, isError: Boolean = false) {
        if (isError) {
            LogUtils.e("$tag, $msg")
        } else {
            LogUtils.d("$tag, $msg")
        }
    }

    /**
     * Declared after billingClient, but it is read only when runWhenConnected starts a connection,
     * after construction is complete.
     */
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            log("onBillingSetupFinished Response code: ${billingResult.responseCode}, msg = ${billingResult.debugMessage}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                log("谷歌服务连接成功")
            } else {
                log("谷歌服务连接失败")
            }
            // Each queued listener receives the same setup result, success or failure, and is
            // polled off the queue. A failed setup therefore reaches each waiting caller once and
            // is not retried here.
            while (pendingListeners.isNotEmpty()) {
                pendingListeners.poll()?.let {
                    log("poll the listener and call onBillingSetupFinished")
                    it.onResult(billingResult.responseCode, billingResult.debugMessage)
                }
            }
        }

        // Nothing is retried or dequeued here; the next runWhenConnected call finds the client not
        // connected and starts a new connection.
        override fun onBillingServiceDisconnected() {
            log("onBillingServiceDisconnected, 断开连接")
        }
    }
}

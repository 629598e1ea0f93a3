/*
 * Receives connectivity broadcasts and maps the active network to a NetworkState, which it
 * forwards to NetworkStateManager. Every broadcast produces exactly one notification, even when
 * the state has not changed.
 */
package com.wellevex.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.wellevex.common.utils.NetworkState
import com.wellevex.common.utils.NetworkStateManager

class NetworkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or a service that is not a ConnectivityManager leaves the info null,
        // which is reported as disconnected.
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        if (activeNetworkInfo == null) {
            NetworkStateManager.notifyNetworkChanged(NetworkState.STATE_DISCONNECTED)
        } else {
            // Any transport other than Wi-Fi or mobile, such as ethernet, is reported as unknown.
            val type: NetworkState = when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    NetworkState.STATE_WIFI
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    NetworkState.STATE_MOBILE
                }
                else -> {
                    NetworkState.STATE_UNKNOWN
                }
            }
            NetworkStateManager.notifyNetworkChanged(type)
        }
    }
}

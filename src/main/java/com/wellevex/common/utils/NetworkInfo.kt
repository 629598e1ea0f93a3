/*
 * Mutable snapshot passed to network listeners: whether the new state counts as connected, plus
 * the previous and current states.
 */
package com.wellevex.common.utils

class NetworkInfo {
    var connected = false
    var lastNetworkState = NetworkState.STATE_DISCONNECTED
    var currentNetworkState = NetworkState.STATE_DISCONNECTED

    override fun toString(): String {
        return "NetworkInfo(connected=$connected, lastNetworkState=" +
            "$lastNetworkState, currentNetworkState=$currentNetworkState)"
    }
}

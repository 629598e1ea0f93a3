/*
 * Network kinds the manager reports; UNKNOWN covers a missing context or other transports.
 */
package com.wellevex.common.utils

enum class NetworkState {
    STATE_UNKNOWN, STATE_DISCONNECTED, STATE_WIFI, STATE_MOBILE
}

/*
 * Implemented by callers of registerNetworkChangedListener to receive each deduplicated state
 * change.
 */
package com.wellevex.common.utils

/**
 * 网络状态回调监听
 */
interface OnNetworkStateChangeListener {
    fun onNetworkChanged(networkInfo: NetworkInfo)
}

/*
 * Reports a Firebase remote config fetch-and-activate outcome as result text or failure message.
 */
package com.wellevex.nosdk.callback

interface OnFirebaseRemoteConfigFetchAndActivateCallback {
    fun onSuccess(result: String)
    fun onFailed(msg: String)
}

/*
 * Reports Firebase remote config updates as a result string, and errors as messages.
 */
package com.wellevex.nosdk.callback

interface OnFirebaseRemoteConfigUpdateCallback {
    fun onUpdate(result: String)
    fun onError(msg: String)
}

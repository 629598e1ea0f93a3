/*
 * Forwards remote config update events to an optional string callback; updates and errors both
 * arrive as plain strings through the same onCallback, so the receiver cannot tell them apart by
 * method.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigUpdateCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback

class RemoteConfigUpdateCallback(private val callback: OnSdkSingleCallback<String>?) :
    OnFirebaseRemoteConfigUpdateCallback {
    override fun onUpdate(result: String) {
        callback?.onCallback(result)
    }

    override fun onError(msg: String) {
        callback?.onCallback(msg)
    }

}

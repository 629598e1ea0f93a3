/*
 * Receives JSON strings that page JavaScript sends to native code through the bridge.
 */
package com.wellevex.nosdk.callback

/**
 * Bridge的JS调用回调,返回js传递给原生的JSON字符串,
 */
interface OnOmniWebJsBridgeCallListener {
    fun onJsCall(json:String)
}

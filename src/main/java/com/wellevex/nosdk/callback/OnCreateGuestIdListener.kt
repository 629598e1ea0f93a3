/*
 * Lets the host supply a guest ID asynchronously through the provided callback.
 */
package com.wellevex.nosdk.callback

interface OnCreateGuestIdListener {
    /**
     * 生成GuestId时的回调，接收一个callback，SDK根据业务情况而调用callback返回结果
     * @param callback
     */
    fun onCreateGuestId(callback: OnSdkCallback<String>)
}

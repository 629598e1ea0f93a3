package com.wellevex.ad.listener

/**
 * Two-way result callback; OnCallbackImpl posts both outcomes to the game main thread.
 */
interface OnCallback<T> {
    /**
     * 成功
     *
     * @param data 参数
     */
    fun onSuccess(data: T?)

    /**
     * 失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onFailed(code: Int, msg: String)
}

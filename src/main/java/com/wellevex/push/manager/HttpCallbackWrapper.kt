/*
 * Adapts an HttpUtils callback to a PushCallback. Transport failures pass straight through. A
 * response body is parsed with ResponseBean and routed to onSuccess or onFailure by its isSuccess
 * flag.
 */
package com.wellevex.push.manager

import com.wellevex.network.HttpUtils
import com.wellevex.push.bean.ResponseBean

/**
 * 包装HTTP的Callback，转发给PushCallback
 */
class HttpCallbackWrapper(val callback: PushCallback):HttpUtils.Callback{
    override fun onFailure(code: Int, desc: String?) {
        callback.onFailure(code, desc!!)
    }

    override fun onSuccess(s: String?) {
        val responseBean = ResponseBean.format(s!!)
        if (responseBean.isSuccess) {
            callback.onSuccess(responseBean.data)
        } else {
            callback.onFailure(responseBean.code, responseBean.desc)
        }
    }

}

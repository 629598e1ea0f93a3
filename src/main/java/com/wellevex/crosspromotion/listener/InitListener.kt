/*
 * Reports the outcome of initialization: either the result data or a failure code and message.
 */
package com.wellevex.crosspromotion.listener

import com.wellevex.crosspromotion.bean.InitResultData

interface InitListener {
    fun onSuccess(data: InitResultData)

    fun onFailure(code: Int,msg: String)
}

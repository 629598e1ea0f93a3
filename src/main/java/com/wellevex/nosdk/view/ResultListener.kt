/*
 * Adds completion and error outcomes, each with a result code, to the progress callbacks.
 */
package com.wellevex.nosdk.view

interface ResultListener : ProgressListener {
    fun onFinish(resultCode: Int)
    fun onError(resultCode: Int, errorCode: Int, msg: String?)
}

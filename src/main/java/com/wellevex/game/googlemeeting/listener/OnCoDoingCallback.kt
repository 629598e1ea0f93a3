/*
 * Reports success, or failure with an integer code and message.
 */
package com.wellevex.game.googlemeeting.listener

interface OnCoDoingCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}

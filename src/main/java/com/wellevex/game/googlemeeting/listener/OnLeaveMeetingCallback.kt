/*
 * Reports success of leaving, or failure with code and message.
 */
package com.wellevex.game.googlemeeting.listener

interface OnLeaveMeetingCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}

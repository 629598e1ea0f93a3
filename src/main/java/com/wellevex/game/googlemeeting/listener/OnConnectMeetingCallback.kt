/*
 * Delivers MeetingData on connection, or failure with code and message.
 */
package com.wellevex.game.googlemeeting.listener

import com.wellevex.game.googlemeeting.bean.MeetingData

interface OnConnectMeetingCallback {
    fun onConnected(data: MeetingData)
    fun onFailed(code: Int, msg: String)
}

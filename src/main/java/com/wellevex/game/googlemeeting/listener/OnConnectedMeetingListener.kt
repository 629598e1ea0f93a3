/*
 * Receives MeetingData through one onConnected call, with no failure path.
 */
package com.wellevex.game.googlemeeting.listener

import com.wellevex.game.googlemeeting.bean.MeetingData

interface OnConnectedMeetingListener {
    fun onConnected(data: MeetingData)
}

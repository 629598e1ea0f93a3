/*
 * One argument-free notification method, onMeetingEnded, for implementers to override.
 */
package com.wellevex.game.googlemeeting.listener

interface OnMeetingEndedListener {
    fun onMeetingEnded()
}

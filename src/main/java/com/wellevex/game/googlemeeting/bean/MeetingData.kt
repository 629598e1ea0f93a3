/*
 * Plain holder for a joined meeting's code and URL, readable when printed.
 */
package com.wellevex.game.googlemeeting.bean

class MeetingData {
    var meetingCode: String = ""
    var meetingUrl: String = ""

    override fun toString(): String {
        return "MeetingData(meetingCode='$meetingCode', meetingUrl='$meetingUrl')"
    }
}

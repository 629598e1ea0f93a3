/*
 * Passes a meeting status as a single Int through onResult; the companion constants name the
 * codes, negatives for errors and positives for meeting or app states.
 */
package com.wellevex.game.googlemeeting.listener

interface OnQueryMeetingStatusCallback {
    fun onResult(status: Int)

    companion object {
        /**
         * init 没有完成或者什么异常
         */
        const val REQUIRE_INIT = -1
        // Kept separate from REQUIRE_INIT, which covers incomplete init or exceptions.
        const val QUERY_FAILED = -2

        const val MEETING_APP_IS_NOT_INSTALLED = 1

        /**
         * 还没有connect到meeting server上
         */
        const val MEETING_NOT_CONNECTED = 2

        /**
         * 已经连接上meeting, 但是没有画面分享
         */
        const val MEETING_CONNECTED = 3

        /**
         * 已经连接上meeting, 并且正在画面分享
         */
        const val MEETING_SHARING = 4

        const val MEETING_HAD_CODING = 5

        //用户已经进入了一个有效的meeting, 但是还没有完成connect.
        const val MEETING_EXIST_BUT_NOT_CONNECTED = 6
    }
}

/*
 * Plain stand-in for Meet's meeting info (Meet is a host program, not rebuilt): status, code and URL.
 */
package com.google.android.livesharing;

public final class LiveSharingMeetingInfo {
    public enum MeetingStatus {
        NOT_CONNECTED,
        CONNECTED,
        CONNECTED_WITH_LIVE_SHARING
    }

    private final MeetingStatus meetingStatus;
    private final String meetingCode;
    private final String meetingUrl;

    public LiveSharingMeetingInfo(MeetingStatus meetingStatus, String meetingCode, String meetingUrl) {
        this.meetingStatus = meetingStatus;
        this.meetingCode = meetingCode;
        this.meetingUrl = meetingUrl;
    }

    public MeetingStatus meetingStatus() {
        return meetingStatus;
    }

    public String meetingCode() {
        return meetingCode;
    }

    public String meetingUrl() {
        return meetingUrl;
    }
}

/*
 * Plain stand-in for Meet's disconnect callback (Meet is a host program, not rebuilt).
 */
package com.google.android.livesharing;

public interface MeetingDisconnectHandler {
    enum EndReason {
        MEETING_ENDED
    }

    void onMeetingEnded(EndReason reason);
}

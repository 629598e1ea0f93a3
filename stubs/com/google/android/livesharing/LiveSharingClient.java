/*
 * Plain stand-in for the Meet live-sharing client interface (Meet is a host program, not rebuilt):
 * the calls the project makes; the client itself is the factory's zzfo.
 */
package com.google.android.livesharing;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.Optional;

public interface LiveSharingClient {
    /** What Meet reports about its current meeting. */
    ListenableFuture<LiveSharingMeetingInfo> queryMeeting(Context context, Optional<Duration> timeout);

    /** Joins this app to Meet's meeting; the handler hears when it ends. */
    ListenableFuture<LiveSharingMeetingInfo> connectMeeting(
            Context context, String appName, MeetingDisconnectHandler disconnectHandler);

    ListenableFuture<Void> disconnectMeeting();

    ListenableFuture<CoDoingSession> beginCoDoing(CoDoingSessionDelegate delegate);
}

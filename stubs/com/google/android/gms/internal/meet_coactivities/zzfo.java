/*
 * Plain stand-in for the Meet live-sharing client that LiveSharingClientFactory creates (Meet is a
 * host program, not rebuilt). Meet's side is plain static state that a test or the start example
 * sets: whether Meet is in a meeting (status, code) and whether its service answers; whether Meet is
 * installed is read from the package manager. Every future completes at once.
 */
package com.google.android.gms.internal.meet_coactivities;

import android.content.Context;

import com.google.android.livesharing.CoDoingSession;
import com.google.android.livesharing.CoDoingSessionDelegate;
import com.google.android.livesharing.CoDoingState;
import com.google.android.livesharing.LiveSharingClient;
import com.google.android.livesharing.LiveSharingMeetingInfo;
import com.google.android.livesharing.LiveSharingMeetingInfo.MeetingStatus;
import com.google.android.livesharing.MeetingDisconnectHandler;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class zzfo implements LiveSharingClient {
    private static final String MEET_PACKAGE = "com.google.android.apps.meetings";
    /** What Meet reports about its meeting. */
    public static MeetingStatus status = MeetingStatus.NOT_CONNECTED;
    /** The code of the meeting Meet is in. */
    public static String meetingCode = "";
    /** False: Meet's live-sharing service does not answer, every call fails. */
    public static boolean answers = true;
    /** The state this app last shared for co-doing. */
    public static byte[] sharedState;
    private static MeetingDisconnectHandler connected;

    public zzfo(Optional<ExecutorService> executorService,
                Optional<ScheduledExecutorService> scheduledExecutorService) {
    }

    /** Meet ends its meeting: the connected app hears it. */
    public static void endMeeting(MeetingDisconnectHandler.EndReason reason) {
        status = MeetingStatus.NOT_CONNECTED;
        MeetingDisconnectHandler handler = connected;
        connected = null;
        if (handler != null) {
            handler.onMeetingEnded(reason);
        }
    }

    @Override
    public ListenableFuture<LiveSharingMeetingInfo> queryMeeting(Context context, Optional<Duration> timeout) {
        String error = unavailable(context);
        return error != null ? failed(error) : Futures.immediateFuture(info());
    }

    @Override
    public ListenableFuture<LiveSharingMeetingInfo> connectMeeting(
            Context context, String appName, MeetingDisconnectHandler disconnectHandler) {
        String error = unavailable(context);
        if (error == null && status == MeetingStatus.NOT_CONNECTED) {
            error = "Meet is not in a meeting.";
        }
        if (error != null) {
            return failed(error);
        }
        connected = disconnectHandler;
        return Futures.immediateFuture(info());
    }

    @Override
    public ListenableFuture<Void> disconnectMeeting() {
        if (connected == null) {
            return failed("Not connected to a meeting.");
        }
        connected = null;
        sharedState = null;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<CoDoingSession> beginCoDoing(CoDoingSessionDelegate delegate) {
        if (connected == null) {
            return failed("Not connected to a meeting.");
        }
        sharedState = delegate.onCoDoingStateQuery().map(CoDoingState::state).orElse(null);
        return Futures.immediateFuture(new CoDoingSession() {
        });
    }

    private static String unavailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MEET_PACKAGE, 0);
        } catch (Exception e) {
            return "Meet is not installed.";
        }
        return answers ? null : "Meet does not answer.";
    }

    private static LiveSharingMeetingInfo info() {
        return new LiveSharingMeetingInfo(status, meetingCode, "https://meet.google.com/" + meetingCode);
    }

    private static <T> ListenableFuture<T> failed(String message) {
        return Futures.immediateFailedFuture(new IllegalStateException(message));
    }
}

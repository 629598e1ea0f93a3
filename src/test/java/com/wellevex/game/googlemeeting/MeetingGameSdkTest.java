/*
 * Tests the meeting SDK the way the engine calls it, from init through joining, leaving, co-doing
 * and status queries. Meet's side is set through static fields on zzfo and by installing the Meet
 * package in Robolectric's package manager. Every callback appends a line to events, so a test
 * compares the whole sequence. setUp clears the SDK's static manager so init can run in each test,
 * and tearDown puts SDK_INT back.
 */
package com.wellevex.game.googlemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.android.gms.internal.meet_coactivities.zzfo;
import com.google.android.livesharing.LiveSharingMeetingInfo.MeetingStatus;
import com.google.android.livesharing.MeetingDisconnectHandler;
import com.wellevex.game.googlemeeting.bean.InitParam;
import com.wellevex.game.googlemeeting.bean.MeetingData;
import com.wellevex.game.googlemeeting.listener.OnCoDoingCallback;
import com.wellevex.game.googlemeeting.listener.OnConnectMeetingCallback;
import com.wellevex.game.googlemeeting.listener.OnLeaveMeetingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The engine's calls on MeetingGameSdk.INSTANCE, with Meet's side set on the live-sharing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingGameSdkTest {
    private final MeetingGameSdk sdk = MeetingGameSdk.INSTANCE;
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the private static manager undoes the earlier init, since a second init call is
        // otherwise ignored.
        ReflectionHelpers.setStaticField(MeetingGameSdk.class, "manager", null);
        zzfo.status = MeetingStatus.NOT_CONNECTED;
        zzfo.meetingCode = "abc-defg-hij";
        zzfo.answers = true;
        zzfo.sharedState = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restores the platform level to 35 after a test that lowers it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Meet counts as installed once a package with this name exists. Both checkMeetAppInstalled
     * and the status query depend on it.
     */
    private void installMeet() {
        PackageInfo meet = new PackageInfo();
        meet.packageName = "com.google.android.apps.meetings";
        shadowOf(activity.getPackageManager()).installPackage(meet);
    }

    private void init(String name) {
        InitParam param = new InitParam();
        param.setAppName("UNO");
        sdk.init(activity, param, data -> events.add(name + " " + data),
                () -> events.add(name + " ended"));
    }

    private int status() {
        // The result is only meaningful if the callback runs before queryMeetingStatus returns;
        // otherwise this reads the 0 it started with.
        int[] result = {0};
        sdk.queryMeetingStatus(activity, status -> result[0] = status);
        return result[0];
    }

    private final OnConnectMeetingCallback join = new OnConnectMeetingCallback() {
        @Override public void onConnected(MeetingData data) { events.add("joined " + data); }
        @Override public void onFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
    };

    private final OnCoDoingCallback coDoing = new OnCoDoingCallback() {
        @Override public void onSuccess() { events.add("co-doing"); }
        @Override public void onFailed(int code, String msg) { events.add("co-doing failed " + code + " " + msg); }
    };

    /**
     * The text of the MeetingData built from zzfo.meetingCode, as reported by the init and join
     * callbacks.
     */
    private static final String DATA =
            "MeetingData(meetingCode='abc-defg-hij', meetingUrl='https://meet.google.com/abc-defg-hij')";

    @Test
    public void initRunsOnceAndOnlyFromAndroid6() {
        installMeet();
        zzfo.status = MeetingStatus.CONNECTED;
        // Below Android 6, init does nothing and the status stays -1. After SDK_INT is raised,
        // only the first of two inits reports the meeting.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        init("old");
        assertEquals(-1, status());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        init("first");
        init("second");
        assertEquals(List.of("first " + DATA), events);
    }

    @Test
    public void initJoinsTheMeetingMeetIsIn() {
        installMeet();
        // With Meet already in a meeting, init itself joins and reports the data without a join
        // call, and live sharing gives status 4.
        zzfo.status = MeetingStatus.CONNECTED_WITH_LIVE_SHARING;
        init("game");
        assertEquals(List.of("game " + DATA), events);
        assertEquals(4, status());
    }

    @Test
    public void onResumeRetriesTheJoin() {
        installMeet();
        init("game");
        // onResume retries the join while the game has not joined. The first call finds no
        // meeting, and the third adds no second report.
        sdk.onResume(activity);
        assertTrue(events.isEmpty());
        zzfo.status = MeetingStatus.CONNECTED;
        sdk.onResume(activity);
        sdk.onResume(activity);
        assertEquals(List.of("game " + DATA), events);
    }

    @Test
    public void joinMeetingReportsTheMeetingOrTheFailure() {
        installMeet();
        init("game");
        sdk.joinMeeting(activity, join);
        zzfo.status = MeetingStatus.CONNECTED;
        sdk.joinMeeting(activity, join);
        assertEquals(List.of("failed -1 Meet is not in a meeting.", "joined " + DATA), events);
    }

    @Test
    public void leaveMeetingDisconnects() {
        installMeet();
        zzfo.status = MeetingStatus.CONNECTED;
        init("game");
        sdk.leaveMeeting(new OnLeaveMeetingCallback() {
            @Override public void onSuccess() { events.add("left"); }
            @Override public void onFailed(int code, String msg) { events.add("leave failed"); }
        });
        assertEquals(List.of("game " + DATA, "left"), events);
        // After leaving, the status falls back to 2: Meet is installed and in a meeting, but the
        // game is no longer joined.
        assertEquals(2, status());
    }

    @Test
    public void startCoDoingSharesTheStateOnceConnected() {
        installMeet();
        init("game");
        sdk.startCoDoing(coDoing);
        zzfo.status = MeetingStatus.CONNECTED_WITH_LIVE_SHARING;
        sdk.joinMeeting(activity, join);
        sdk.startCoDoing(coDoing);
        assertEquals(List.of("co-doing failed -1 Please connect to a meeting first.", "joined " + DATA, "co-doing"),
                events);
        // Co-doing needs a joined meeting. Once it starts, the state shared to Meet is the bytes
        // of "sharing".
        assertEquals("sharing", new String(zzfo.sharedState));
    }

    @Test
    public void queryMeetingStatusCombinesMeetAndTheGame() {
        // Traced: -1 before init, and 1 after init without Meet. It is -2 when Meet is installed
        // but zzfo.answers is false, and 2 when it answers. It stays 2 when Meet is connected but
        // the game has not joined, then goes to 3 after joinMeeting, 4 with live sharing, 5 while
        // co-doing, and 6 when Meet drops the meeting during co-doing.
        assertEquals(-1, status());
        init("game");
        assertEquals(1, status());
        installMeet();
        zzfo.answers = false;
        assertEquals(-2, status());
        zzfo.answers = true;
        assertEquals(2, status());
        zzfo.status = MeetingStatus.CONNECTED;
        assertEquals(2, status());
        sdk.joinMeeting(activity, join);
        assertEquals(3, status());
        zzfo.status = MeetingStatus.CONNECTED_WITH_LIVE_SHARING;
        assertEquals(4, status());
        sdk.startCoDoing(coDoing);
        assertEquals(5, status());
        zzfo.status = MeetingStatus.NOT_CONNECTED;
        assertEquals(6, status());
    }

    @Test
    public void meetingEndReachesTheGame() {
        installMeet();
        zzfo.status = MeetingStatus.CONNECTED;
        init("game");
        // Ending the meeting from Meet's side runs the end callback given to init and leaves the
        // game unjoined, so co-doing fails and no state is shared.
        zzfo.endMeeting(MeetingDisconnectHandler.EndReason.MEETING_ENDED);
        sdk.startCoDoing(coDoing);
        assertEquals(List.of("game " + DATA, "game ended", "co-doing failed -1 Please connect to a meeting first."),
                events);
        assertNull(zzfo.sharedState);
    }

    @Test
    public void checkMeetAppInstalledAsksThePackageManager() {
        // The answer comes from the package manager alone, with no init needed.
        assertFalse(sdk.checkMeetAppInstalled(activity));
        installMeet();
        assertTrue(sdk.checkMeetAppInstalled(activity));
    }
}

/*
 * Tests the rules behind AdTracker's calls by reaching into its internal objects. Flags and the
 * upload interval are read from a key-value store, and calls made before init are ignored. Queued
 * events stay in the database until the server accepts an upload, and a second preload of a
 * placement already loading gets its own code. Serialization leaves out some fields. It reuses
 * AdTrackerTest's await and uploaded helpers and the same per-test reset and teardown.
 */
package com.netease.leihuo.tracker.h;

import android.content.Context;
import android.database.DatabaseUtils;

import com.netease.leihuo.tracker.AdTracker;
import com.netease.leihuo.tracker.meta.DeviceInfo;
import com.netease.leihuo.tracker.meta.Event;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.TrackerRoutes;

import static com.netease.leihuo.tracker.AdTrackerTest.await;
import static com.netease.leihuo.tracker.AdTrackerTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the jobs: the store's keys, the event queue and the upload interval. */
@RunWith(RobolectricTestRunner.class)
public class TrackerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every code reported, the init's 0 included, which is why the preload test expects
     * three entries.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        b.a().d_3 = false;
        BackendServer.start();
    }

    @After
    public void tearDown() {
        AdTracker.destroy();
    }

    private void init() throws Exception {
        AdTracker.init(context, "app-rules", "google", codes::add);
        await(() -> codes.contains(0));
    }

    /**
     * Row count of one table through DatabaseUtils.queryNumEntries; the tests read it as the
     * number of events still waiting to be uploaded.
     */
    private static long stored() {
        return DatabaseUtils.queryNumEntries(com.netease.leihuo.tracker.d.d.b(), com.netease.leihuo.tracker.d.i.A);
    }

    @Test
    public void flagsAndIntervalFollowTheStoreAndIgnoreCallsBeforeInit() throws Exception {
        // These calls come before init and have no effect: the values below are still true, false
        // and 0.
        AdTracker.setAdult(false);
        AdTracker.setGDPR(true);
        assertTrue(AdTracker.isAdult());
        assertFalse(AdTracker.isGDPR());
        assertEquals(0, AdTracker.getLastInterval());
        init();
        assertTrue(AdTracker.isAdult());
        assertFalse(AdTracker.isGDPR());
        // After init the interval reads 30.
        assertEquals(30, AdTracker.getLastInterval());
        // A request of 3 is raised to 5. It is stored as "5000" under upload_interval and read
        // back as 5, so the store holds milliseconds and the getter returns seconds.
        AdTracker.setUploadInterval(3);
        assertEquals("5000", com.netease.leihuo.tracker.d.e.a("upload_interval"));
        assertEquals(5, AdTracker.getLastInterval());
        // Writing "false" straight under key_adult flips isAdult, so the getter reads the store on
        // each call.
        com.netease.leihuo.tracker.d.e.a("key_adult", "false");
        assertFalse(AdTracker.isAdult());
    }

    @Test
    public void eventsWaitForTheIntervalAndLeaveOnlyWhenAccepted() throws Exception {
        init();
        AdTracker.setUploadInterval(60);
        AdTracker.logout("s", "acc", "u", 3);
        // The event is written to the database off the calling thread, so the count is polled.
        await(() -> stored() == 1);
        b tracker = b.a();
        // Still inside the 60 second interval, so these calls leave the row in place.
        tracker.b_3.b();
        tracker.b_3.c();
        assertEquals(1, stored());
        com.netease.leihuo.tracker.d.e.a("key_app_id", "unknown-app");
        // With an app id the server does not accept and b_3.a zeroed, an upload is attempted, but
        // the row is kept because the server did not accept it.
        tracker.b_3.a = 0L;
        tracker.b_3.c();
        assertEquals(1, stored());
        com.netease.leihuo.tracker.d.e.a("key_app_id", "app-rules");
        AdTracker.upload();
        tracker.b_3.c();
        // Once the upload with the right app id is accepted, the row is gone and b_3.a has been
        // set to a positive value.
        assertEquals(0, stored());
        assertTrue(tracker.b_3.a > 0L);
        JSONObject logout = uploaded("Logout").getJSONObject("event");
        // Without a prior login the uploaded online_time is -1. The id and type fields are not
        // sent.
        assertEquals(-1, logout.getJSONObject("event_data").getInt("online_time"));
        assertFalse(logout.has("id"));
        assertFalse(logout.has("type"));
    }

    @Test
    public void aSecondPreloadOfAPlacementReportsRunning() throws Exception {
        init();
        TrackerRoutes.placement("twice", 3);
        // the first preload cannot store its ad, and so end, while the ad cache (f.i) is locked
        synchronized (com.netease.leihuo.tracker.f.i.class) {
            AdTracker.preload(context, "twice", false, codes::add);
            AdTracker.preload(context, "twice", false, codes::add);
        }
        // One preload stores its ad once the lock is released and reports 0; the other reports 2.
        // Together with init's 0, the sorted list is 0, 0, 2.
        await(() -> codes.size() == 3);
        assertEquals(List.of(0, 0, 2), codes.stream().sorted().toList());
    }

    @Test
    public void jsonLeavesOutMarkedFields() throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.setImei("imei-1");
        info.setPhoneNumber("555");
        // The DeviceInfo JSON keeps imei but drops phone_number, and an Event's JSON has no
        // TYPE_NORMAL key.
        JSONObject json = new JSONObject(com.netease.leihuo.tracker.c.e.a.a(info));
        assertEquals("imei-1", json.getString("imei"));
        assertFalse(json.has("phone_number"));
        assertFalse(new JSONObject(new Event().toString()).has("TYPE_NORMAL"));
    }
}

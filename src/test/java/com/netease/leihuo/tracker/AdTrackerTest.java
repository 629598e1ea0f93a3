package com.netease.leihuo.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.netease.leihuo.tracker.view.AdActivity;
import com.netease.leihuo.tracker.view.AdTrackerView;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.TrackerRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs the engine runs through AdTracker, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by all callbacks of a test in call order; a new list comes with each test instance.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The init test waits for this flag to become true after inits that take no callback.
        // Clearing it first keeps a value left by an earlier test from ending that wait at once.
        com.netease.leihuo.tracker.h.b.a().d_3 = false;
        BackendServer.start();
    }

    @After
    public void tearDown() {
        AdTracker.destroy();
    }

    /**
     * Polls for up to 10 seconds, sleeping 20 ms between rounds. Each round first runs pending
     * main-looper work, so callbacks posted to the main thread get delivered, then asks the
     * condition. It throws an AssertionError on timeout; an exception thrown by the condition ends
     * the wait at once.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        throw new AssertionError("timed out");
    }

    private void init() throws Exception {
        AdTracker.init(context, "app-1", "google", code -> log.add("init " + code));
        // Init reports 0 on success; 1 is the code seen when the server cannot be reached.
        await(() -> log.contains("init 0"));
    }

    /** The latest upload that carried an event of this name, with that event under "event". */
    public static JSONObject uploaded(String name) throws Exception {
        // The uploads are walked newest first, and inside each upload its events in order. The
        // first event whose event_name matches is copied under "event" into that upload's JSON,
        // which is returned. Null means no upload carried the name yet, which is what the await
        // conditions poll on.
        List<JSONObject> uploads = TrackerRoutes.uploads();
        java.util.Collections.reverse(uploads);
        for (JSONObject upload : uploads) {
            JSONArray events = upload.optJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (events.optJSONObject(i).optString("event_name").equals(name)) return upload.put("event", events.optJSONObject(i));
            }
        }
        return null;
    }

    private TrackerCallback callback() {
        // Each callback appends one fixed word, so a log such as init 0, request, show, closed
        // reads directly as the callback order.
        return new TrackerCallback() {
            public void onCompleted() { log.add("completed"); }
            public void onClosed() { log.add("closed"); }
            public void onRequestSuccess() { log.add("request"); }
            public void onShowSuccess() { log.add("show"); }
            public void onAdClicked() { log.add("click"); }
            public void loadFailed(String msg) { log.add("failed " + msg); }
        };
    }

    @Test
    public void initCallsBackWithTheBusinessCode() throws Exception {
        // Uses the overload that also takes a host string, here "tracker.example".
        AdTracker.init("tracker.example", context, "app-2", "google", code -> log.add("init " + code));
        await(() -> log.contains("init 0"));
        String url = System.clearProperty("backend.url");
        try {
            AdTracker.init(context, "app-3", "google", code -> log.add("no server " + code));
            await(() -> log.contains("no server 1"));
        } finally {
            System.setProperty("backend.url", url);
        }
        // The inits without a callback, one of them given an empty host string, are observed only
        // through the flag, so it is reset before each one.
        com.netease.leihuo.tracker.h.b.a().d_3 = false;
        AdTracker.init(context, "app-4", "google");
        await(() -> com.netease.leihuo.tracker.h.b.a().d_3);
        com.netease.leihuo.tracker.h.b.a().d_3 = false;
        AdTracker.init("", context, "app-5", "google");
        await(() -> com.netease.leihuo.tracker.h.b.a().d_3);
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        // Called before init; the assertion on "early" below shows it never reaches an upload.
        AdTracker.register("s0", "early", "u0");
        init();
        AdTracker.setAdult(false);
        AdTracker.setGDPR(true);
        // The account is passed padded with spaces, and the uploaded Register event carries "acc",
        // so the padding is removed before upload.
        AdTracker.register("s1", " acc ", "u1");
        AdTracker.login("s1", "acc", "u1");
        AdTracker.createRole("s1", "acc", "u1", "hero");
        AdTracker.update();
        AdTracker.logout("s1", "acc", "u1", 12);
        AdTracker.pay("s1", "acc", "u1", "o1", 600, 3, 2);
        AdTracker.pay("s1", "acc", "u1", "o2", 100, com.netease.leihuo.tracker.constants.CurrencyUnit.EUR,
                com.netease.leihuo.tracker.constants.PayType.AliPay);
        AdTracker.setUploadInterval(60);
        AdTracker.upload();
        // Other tests upload to the same stand-in: wait for this test's register, the last event that carries "acc".
        await(() -> uploaded("Pay") != null && uploaded("Logout") != null && uploaded("Register") != null
                && "acc".equals(uploaded("Register").getJSONObject("event").getJSONObject("event_data").optString("account")));
        JSONObject register = uploaded("Register");
        assertEquals("acc", register.getJSONObject("event").getJSONObject("event_data").getString("account"));
        assertEquals("2", register.getJSONObject("event").getString("event_id"));
        assertTrue(register.getBoolean("is_gdpr"));
        assertEquals(0, register.getJSONObject("device").getInt("is_adult"));
        // Here a login comes before the logout; in TrackerRulesTest no login does, and the value
        // uploaded there is -1.
        assertTrue(uploaded("Logout").getJSONObject("event").getJSONObject("event_data").getLong("online_time") >= 0);
        assertEquals("hero", uploaded("CreateRole").getJSONObject("event").getJSONObject("event_data").getString("role_name"));
        assertEquals("6", uploaded("Update").getJSONObject("event").getString("event_id"));
        assertEquals("USD", uploaded("Pay").getJSONObject("event").getJSONObject("event_data").getString("currency"));
        assertEquals("3", uploaded("Login").getJSONObject("event").getString("event_id"));
        assertFalse(TrackerRoutes.uploads().toString().contains("early"));
        // The interval set just before upload reads back as 60.
        assertEquals(60, AdTracker.getLastInterval());
        assertFalse(AdTracker.isAdult());
        assertTrue(AdTracker.isGDPR());
    }

    /**
     * Robolectric only records activities started by the host. The AdActivity is therefore built
     * by hand from the recorded intent, which carries the placement data.
     */
    private AdActivity shown(Activity host) throws Exception {
        // Peeking first leaves the intent in place until it exists; getNextStartedActivity then
        // takes it.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void preloadedImageAdShowsAndReports() throws Exception {
        init();
        TrackerRoutes.placement("image", 3);
        // Preload answers 0 once the ad is cached, after which isLoaded is true.
        AdTracker.preload(context, "image", true, code -> log.add("preload " + code));
        await(() -> log.contains("preload 0"));
        assertTrue(AdTracker.isLoaded("image"));
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdTracker.showFullAdView(host, "image", callback());
        AdActivity ad = shown(host);
        await(() -> log.contains("show"));
        // Clicking the image view produces the click callback, and the back press produces closed
        // and finishes the activity.
        ad.findViewById(R.id.iv).performClick();
        ad.onBackPressed();
        assertEquals(List.of("init 0", "preload 0", "request", "show", "click", "closed"), log);
        assertTrue(ad.isFinishing());
        await(() -> uploaded("Click") != null && uploaded("Show") != null);
        // the shown ad's view preloads its placement again: a preload of it reports RUNNING until that ends
        int[] code = {com.netease.leihuo.tracker.constants.BusinessCode.RUNNING};
        // The code starts at RUNNING, so the first round issues a preload and sets -1 to mark one
        // as pending. No further preload fires until its callback overwrites the code. If that
        // answer is RUNNING again, the next round issues another preload; the loop ends once one
        // answers NO_ERROR.
        await(() -> {
            if (code[0] == com.netease.leihuo.tracker.constants.BusinessCode.RUNNING) {
                code[0] = -1;
                AdTracker.preload(context, "image", false, c -> code[0] = c);
            }
            return code[0] == com.netease.leihuo.tracker.constants.BusinessCode.NO_ERROR;
        });
        // Deleting one placement's cache makes isLoaded false for that placement.
        AdTracker.deleteCache("image");
        assertFalse(AdTracker.isLoaded("image"));
    }

    @Test
    public void requestedVideoAdPlaysToTheEnd() throws Exception {
        init();
        TrackerRoutes.placement("video", 2);
        // Every media source reports a 2000 ms length, so idling the looper for 3 seconds below
        // plays it past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // This overload, given false, is not preceded by a preload. The ad is fetched on the spot,
        // which shows as the request callback before show.
        AdTracker.showFullAdView(host, "video", false, callback());
        AdActivity ad = shown(host);
        AdTrackerView view = ad.findViewById(R.id.view_ad);
        SurfaceHolder holder = ((android.view.SurfaceView) ad.findViewById(R.id.sv)).getHolder();
        // The test calls the surface callbacks itself, with a 16 by 16 size, so the view has a
        // surface to play on.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 16, 16);
        await(() -> log.contains("show"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> log.contains("completed"));
        ad.findViewById(R.id.tracker_close).performClick();
        // There is no click entry because the ad was only watched and then closed with the close
        // button.
        assertEquals(List.of("init 0", "request", "show", "completed", "closed"), log);
        await(() -> uploaded("ad_video_end") != null);
    }

    @Test
    public void showWithoutAnAdFailsAndCachesGo() throws Exception {
        init();
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // With nothing cached, the overload without a flag fails with "no cached ad data". The one
        // given false asks for the placement and fails with "no ad for placement nothing".
        AdTracker.showFullAdView(host, "nothing", callback());
        AdTracker.showFullAdView(host, "nothing", false, callback());
        await(() -> log.size() == 3);
        assertEquals(List.of("init 0", "failed no cached ad data", "failed no ad for placement nothing"), log);
        AdTracker.preload(context, "nothing", false, code -> log.add("preload " + code));
        // Preloading a placement the server does not know reports 1.
        await(() -> log.contains("preload 1"));
        TrackerRoutes.placement("gone", 3);
        AdTracker.preload(context, "gone", false, code -> log.add("preload " + code));
        await(() -> log.contains("preload 0"));
        // With no placement argument every cache goes. A later preload stores the ad again, and
        // destroy also empties the cache.
        AdTracker.deleteCache();
        assertFalse(AdTracker.isLoaded("gone"));
        AdTracker.preload(context, "gone", false, code -> log.add("again " + code));
        await(() -> log.contains("again 0"));
        assertTrue(AdTracker.isLoaded("gone"));
        AdTracker.destroy();
        assertFalse(AdTracker.isLoaded("gone"));
    }
}

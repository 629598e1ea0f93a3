package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Printer;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.anrcanary.AnrCanary;
import com.wellevex.nosdk.anrcanary.upload.AnrUploadManager;
import com.wellevex.nosdk.anrcanary.util.AnrUtil;
import com.wellevex.nosdk.crop.AnrCanaryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import server.NosdkRoutes;
import server.NosdkWebRoutes;

/** The ANR canary's switch from the server and its start without the native tracer; the crash guard. */
@RunWith(RobolectricTestRunner.class)
public class NosdkAnrCrashTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        NosdkRoutes.game(1001).config.remove("anrSwitch");
        // The canary hooks the process's main looper: unhooked for the tests that follow.
        AnrCanary.INSTANCE.endTrace(RuntimeEnvironment.getApplication());
        game.exit();
    }

    @Test
    public void theServersSwitchTurnsTheCanaryOnAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        game = NosdkGame.start();
        NosdkRoutes.game(1001).config.put("anrSwitch", 1);
        assertFalse(AnrUtil.getAnrSwitchState(app));
        game.guestLogin();
        assertTrue(TestApp.await(() -> AnrUtil.getAnrSwitchState(app)));
        // The next start: the canary traces the main looper (its native signal tracer is absent).
        AnrCanaryManager.INSTANCE.initAnrCanary(app);
        // A 400 ms main-thread stall, as the looper reports each message to its printer.
        Field logging = Looper.class.getDeclaredField("mLogging");
        logging.setAccessible(true);
        Printer printer = (Printer) logging.get(Looper.getMainLooper());
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        Thread.sleep(100);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300)); // the tracer's 280 ms stack dump is due
        Thread.sleep(300);
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        assertTrue(TestApp.await(() -> AnrCanary.INSTANCE.getMainLooperMessageQueue().stream().anyMatch(m -> m.t.equals("Huge"))));
        // An ANR report (as the signal tracer's listener makes one) goes to the upload server with the stall.
        NosdkWebRoutes.ANRS.clear();
        AnrUploadManager.createAnrTrackUploadInfo(app, AnrCanary.INSTANCE.getMainLooperMessageQueue(),
                Looper.getMainLooper().getThread().getStackTrace(), "", "", null, new ArrayList<>(), new com.alibaba.fastjson.JSONObject(), false);
        assertTrue(TestApp.await(() -> !NosdkWebRoutes.ANRS.isEmpty()));
        assertTrue(NosdkWebRoutes.ANRS.get(0).contains("Huge"));
    }

    @Test
    public void idleHandlersAddedBeforeTheCanaryStillRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        game = NosdkGame.start();
        // An idle handler of the app, added before the canary wraps the main queue's idle handlers.
        AtomicInteger runs = new AtomicInteger();
        Looper.getMainLooper().getQueue().addIdleHandler(() -> runs.incrementAndGet() > 0);
        AnrUtil.setAnrSwitchState(app, true);
        AnrCanaryManager.INSTANCE.initAnrCanary(app);
        runs.set(0);
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runs.get() > 0);
    }

    @Test
    public void theCrashGuardSwallowsFinalizerTimeoutsAndHandsOnTheRest() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        game = NosdkGame.start();
        OmniSdkApiManager.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        OmniSdkApiManager.getInstance().setSentryGameInfo("arena", "120");
        Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();
        NosdkWebRoutes.ANRS.clear();
        guard.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new IllegalStateException(new TimeoutException("finalize")));
        assertTrue(handed.isEmpty());
        // The swallowed timeout is reported through Sentry to the crash host, with the SDK's tags.
        assertTrue(TestApp.await(() -> NosdkWebRoutes.ANRS.stream().anyMatch(e -> e.contains("OMNI-AID") && e.contains("OMNI-SDK-VERSION"))));
        IllegalStateException crash = new IllegalStateException("boom");
        guard.uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), handed);
    }
}

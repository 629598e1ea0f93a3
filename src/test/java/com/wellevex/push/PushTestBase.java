/*
 * Shared setup for the push tests. Each test gets a fresh app, a server-side game registered with
 * KEY, exact alarms allowed and static SDK state cleared. Only then is the SDK initialised, with a
 * listener that turns every success or failure into a line in events. Subclasses can act before
 * init through beforeInit, and helpers poll for background results and read back stored ids and
 * armed alarms.
 */
package com.wellevex.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;

import com.wellevex.push.bean.Message;
import com.wellevex.push.bi.BiLogger;
import com.wellevex.push.constant.EventType;
import com.wellevex.push.data.database.PushDatabaseHolder;
import com.wellevex.push.listener.OnPushSdkListener;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.wellevex.common.TestApp;

import server.PushRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's side: the push SDK started as the engine starts it, with its listeners. */
abstract class PushTestBase {
    static final int GAME = 7001;
    static final String KEY = "push-game-key";
    final OmniPushSdkManager manager = OmniPushSdkManager.INSTANCE;
    /**
     * A copy-on-write list lets the listener append while await's conditions read it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Message> received = new CopyOnWriteArrayList<>();
    Application app;
    NotificationManager notifications;
    ShadowAlarmManager alarms;

    @Before
    public void startPush() throws Exception {
        app = (Application) TestApp.start();
        PushRoutes.addGame(GAME, KEY);
        notifications = app.getSystemService(NotificationManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The exact-alarm permission is a static shadow setting that a test may switch off, so it
        // is restored for each test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The receive listener, the token and the common parameters are static SDK state, cleared
        // so that nothing from an earlier test reaches this init.
        ReflectionHelpers.setStaticField(OmniPushSdkManager.class, "receiveListener", null);
        com.wellevex.push.manager.PushConfig.token = "";
        BiLogger.INSTANCE.getCommonParams().clear();
        // Runs before initPushSdk, so a subclass can prepare state that the SDK reads at start.
        beforeInit();
        OmniPushSdkManager.initPushSdk(app, GAME, KEY, true);
        // The listener is set after init, so events raised before this call are not recorded.
        manager.setPushSdkListener(new OnPushSdkListener() {
            @Override
            public void onEventFailed(EventType type, String msg) {
                events.add(type + " failed: " + msg);
            }

            @Override
            public void onEventSuccess(EventType type) {
                events.add(type + " ok");
            }
        });
    }

    void beforeInit() throws Exception {
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue("Timed out waiting for " + what, TestApp.await(done));
    }

    /** The stored local notifications' ids, read through the push database. */
    List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = PushDatabaseHolder.getDatabase().getOpenHelper().getWritableDatabase()
                .query("SELECT id FROM local_notification_entity ORDER BY id")) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    /** The alarm armed for a notification id, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are matched by their PendingIntent's request code, which these tests treat as
            // the notification id.
            if (shadowOf(a.operation).getRequestCode() == id) return a;
        }
        return null;
    }
}

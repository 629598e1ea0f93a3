/*
 * Checks four rules of the local notification store and of request signing, against Robolectric's
 * alarm shadow and the test server that PushRoutes configures. Each test starts from
 * PushTestBase's setup and drives the SDK through OmniPushSdkManager, a boot broadcast or
 * DeviceTokenReporter. It then polls with await until the background work shows up as armed
 * alarms, database rows, log lines or listener events. Alarms are matched to notifications by
 * PendingIntent request code, which the helpers take as the notification id.
 */
package com.wellevex.push;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevex.common.utils.GlobalDataManager;
import com.wellevex.push.bean.NotificationParam;
import com.wellevex.push.bi.BiLogger;
import com.wellevex.push.config.PushConfig;
import com.wellevex.push.data.database.PushDatabaseHolder;
import com.wellevex.push.manager.DeviceTokenReporter;
import com.wellevex.push.receiver.RebootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.CRC32;

import server.PushRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the push jobs rest on: schema migrations, alarm times and limits, request signing. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushTestBase {

    @Test
    public void version1DatabaseIsMigratedAndItsAlarmsRestoredAtTheirNextTimes() throws Exception {
        // One reference time serves both the stored trigger times and the expected alarm times, so
        // the checks below can be exact.
        long now = System.currentTimeMillis();
        File file = app.getDatabasePath("push-sdk-database");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The table is written by hand with only the version-1 columns, and the file is marked
            // version 1, so opening it through the SDK has to run the migration that adds the
            // later columns.
            db.execSQL("CREATE TABLE local_notification_entity (id INTEGER NOT NULL, title TEXT NOT NULL, message TEXT NOT NULL,"
                    + " trigger_time_mills INTEGER NOT NULL, repeat INTEGER NOT NULL, repeat_time_millis INTEGER NOT NULL,"
                    + " channel_id TEXT NOT NULL, channel_name TEXT NOT NULL, priority INTEGER NOT NULL, PRIMARY KEY(id))");
            db.execSQL("INSERT INTO local_notification_entity VALUES (1, 'Once', '', ?, 0, 0, '', '', 0)", new Object[]{now - 1000});
            // Row 2 repeats hourly and first fired 9,000,000 ms (2.5 h) ago, so its next time is
            // now - 9,000,000 + 3 × 3,600,000 = now + 1,800,000.
            db.execSQL("INSERT INTO local_notification_entity VALUES (2, 'Hourly', '', ?, 1, 3600000, '', '', 0)", new Object[]{now - 9_000_000});
            db.setVersion(1);
        }
        OmniPushSdkManager.initPushSdk(app, GAME, KEY, true);
        // The boot broadcast is what turns the stored rows back into armed alarms.
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await("the restored alarms", () -> alarms.getScheduledAlarms().size() == 2);
        // The one-shot row keeps its stored time even though that time is already past.
        assertEquals(now - 1000, alarm(1).triggerAtTime);
        // This overload compares as doubles and allows up to 5,000 ms of difference from the
        // computed next time.
        assertEquals(now + 1_800_000, alarm(2).triggerAtTime, 5_000);
        try (Cursor row = PushDatabaseHolder.getDatabase().getOpenHelper().getWritableDatabase()
                .query("SELECT extra_info, large_icon_file_path, inexact, tag FROM local_notification_entity WHERE id = 2")) {
            assertTrue(row.moveToFirst());
            // The migrated row's added columns hold their defaults: empty extra info and icon
            // path, inexact 0 and tag "default".
            assertEquals(Arrays.asList("", "", 0, "default"),
                    Arrays.asList(row.getString(0), row.getString(1), row.getInt(2), row.getString(3)));
        }
    }

    @Test
    public void deniedExactAlarmDropsTheNotificationButAnInexactOneIsSet() throws Exception {
        // With exact alarms refused, the exact notification must be logged as failed and left
        // unstored, while the inexact one is still armed and stored.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        NotificationParam inexact = OmniPushSdkManagerTest.param(2, "Inexact");
        inexact.setInexactAlarm(true);
        manager.setLocalNotification(app, OmniPushSdkManagerTest.param(1, "Exact"), 60_000);
        manager.setLocalNotification(app, inexact, 60_000);
        // All three conditions are awaited together because both requests finish in the
        // background; storedIds being exactly [2] shows that the failed one was never kept.
        await("the exact one dropped", () -> ShadowLog.getLogsForTag("FcmPushSdk").stream()
                .anyMatch(log -> log.msg.startsWith("set alarm fail")) && alarm(2) != null
                && storedIds().equals(Collections.singletonList(2)));
        assertNull(alarm(1));
    }

    @Test
    public void atThreeHundredStoredTheEarliestMakesRoom() throws Exception {
        manager.setLocalNotification(app, OmniPushSdkManagerTest.param(1, "First"), 60_000);
        await("the first stored", () -> alarm(1) != null);
        // Ids 2 to 300 (299 rows) go straight into the table without alarms, which makes 300 rows
        // with row 1. The eleventh value of each row is MAX(create_timestamp) plus i, which is
        // above every value already stored, so row 1 keeps the lowest.
        PushDatabaseHolder.getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                "WITH RECURSIVE n(i) AS (SELECT 2 UNION ALL SELECT i + 1 FROM n WHERE i < 300) INSERT INTO local_notification_entity"
                        + " SELECT i, 'Later', '', 0, 0, 0, '', '', 0, '',"
                        + " (SELECT MAX(create_timestamp) FROM local_notification_entity) + i, '', '', '', 0, 'default' FROM n");
        assertEquals(300, storedIds().size());
        // At the limit of 300, storing a 301st notification cancels row 1's alarm and deletes its
        // row, so the count stays at 300.
        manager.setLocalNotification(app, OmniPushSdkManagerTest.param(301, "New"), 60_000);
        await("the first cancelled", () -> alarm(301) != null && alarm(1) == null && !storedIds().contains(1));
        assertEquals(300, storedIds().size());
    }

    @Test
    public void requestsAreSignedWithTheGameKeyAndCarryTheDeviceSid() throws Exception {
        // The udid common parameter is filled in the background after init, and the sid is derived
        // from it.
        await("the udid", () -> BiLogger.INSTANCE.getCommonParams().get("udid") != null);
        Map<String, Object> body = Collections.singletonMap("gameID", GAME);
        CRC32 crc = new CRC32();
        // The expected sid is the CRC32 of the udid's UTF-8 bytes modulo 20; getValue is never
        // negative, so the sid is one of "0" to "19".
        crc.update(((String) BiLogger.INSTANCE.getCommonParams().get("udid")).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.valueOf(crc.getValue() % 20), DeviceTokenReporter.INSTANCE.buildSignedHeaders(body).get("sid"));
        // A whitelisted device sends sid "-1" in place of the CRC bucket.
        GlobalDataManager.setWhitelist(true);
        assertEquals("-1", DeviceTokenReporter.INSTANCE.buildSignedHeaders(body).get("sid"));
        GlobalDataManager.setWhitelist(false);
        // The signature is keyed on PushConfig's regId: when it is empty, the Nosdk-Sign header is
        // empty too.
        PushConfig.INSTANCE.setRegId("");
        assertEquals("", DeviceTokenReporter.INSTANCE.buildSignedHeaders(body).get("Nosdk-Sign"));

        // A regId other than the key the server holds for GAME makes the server refuse with "Sign
        // error", and no tags are saved for the account.
        PushConfig.INSTANCE.setRegId("another-key");
        manager.addTagsWithAccount("aid-3", Collections.singletonList("x"));
        await("the server's refusal", () -> events.contains("ADD_TAGS failed: Sign error"));
        assertTrue(PushRoutes.tags(GAME, "aid-3").isEmpty());
    }
}

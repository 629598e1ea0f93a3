/*
 * Exercises the push manager the way the game engine calls it, one job per test: account
 * registration and token refresh, tags, remote messages, notification taps, local and repeating
 * notifications, reboot restore, and notification permissions, channels and settings. The manager,
 * app, event list, received messages, notification manager, alarm shadow and the `await`,
 * `storedIds` and `alarm` helpers come from `PushTestBase`. Server-side results are read through
 * `PushRoutes`, and each callback outcome appears in `events` as "NAME ok" or "NAME failed:
 * message". Work that runs in the background is awaited rather than asserted at once.
 */
package com.wellevex.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.wellevex.push.bean.NotificationParam;
import com.wellevex.push.bi.BiLogger;
import com.wellevex.push.data.database.PushDatabaseHolder;
import com.wellevex.push.receiver.RebootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.PushRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's calls on OmniPushSdkManager, one job each, against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OmniPushSdkManagerTest extends PushTestBase {

    @Test
    public void startOpensTheDatabaseAndFetchesTheUdid() throws Exception {
        // The test calls nothing itself. It checks the database, common parameters and stored ids
        // as they are when the test body runs; the udid fills in asynchronously.
        assertNotNull(PushDatabaseHolder.getDatabase());
        await("the udid", () -> BiLogger.INSTANCE.getCommonParams().get("game_id") != null);
        assertEquals(GAME, BiLogger.INSTANCE.getCommonParams().get("game_id"));
        assertFalse(BiLogger.INSTANCE.getCommonParams().get("udid").toString().isEmpty());
        // No local notification is stored yet.
        assertEquals(Collections.emptyList(), storedIds());
    }

    @Test
    public void registerAndUnregisterAnAccount() throws Exception {
        manager.registerPushAccountId("aid-1");
        await("register", () -> events.contains("REGISTER_PUSH ok"));
        assertNotNull(PushRoutes.token(GAME, "aid-1"));
        // A refreshed token replaces the stored one for an account that is already registered.
        manager.handleOnNewToken(app, "fresh-token");
        await("the new token", () -> "fresh-token".equals(PushRoutes.token(GAME, "aid-1")));
        manager.unregisterPushAccountId("aid-1");
        await("unregister", () -> events.contains("UNREGISTER_PUSH ok"));
        assertNull(PushRoutes.token(GAME, "aid-1"));
        // A second unregister is refused, and the server's reason "Not registered" is passed
        // through in the event.
        manager.unregisterPushAccountId("aid-1");
        await("the server's refusal", () -> events.contains("UNREGISTER_PUSH failed: Not registered"));
    }

    @Test
    public void addRemoveAndResetTags() throws Exception {
        manager.addTagsWithAccount("aid-2", Arrays.asList("vip", "eu"));
        await("add", () -> events.contains("ADD_TAGS ok"));
        // Tags come back sorted, so "vip, eu" reads as "[eu, vip]".
        assertEquals("[eu, vip]", PushRoutes.tags(GAME, "aid-2").toString());
        manager.removeTagsWithAccount("aid-2", Collections.singletonList("eu"));
        await("remove", () -> events.contains("REMOVE_TAGS ok"));
        assertEquals("[vip]", PushRoutes.tags(GAME, "aid-2").toString());
        manager.resetTagsWithAccount("aid-2");
        await("reset", () -> events.contains("RESET_TAGS ok"));
        assertTrue(PushRoutes.tags(GAME, "aid-2").isEmpty());
        // An empty list is refused with the message "tags is null.".
        manager.addTagsWithAccount("aid-2", Collections.emptyList());
        await("the refusal", () -> events.contains("ADD_TAGS failed: tags is null."));
    }

    @Test
    public void remoteMessageGivesGameDataAndShowsItsNotification() throws Exception {
        manager.setOnReceiveMessageListener(received::add);
        // The notification id is the hash code of the message id, as the lookup below relies on.
        manager.handleOnMessageReceived(app, message("m-1", "omni-push-sdk", "{\"gift\":1}", "Gift"));
        await("the game data", () -> received.size() == 1);
        assertEquals("{\"gift\":1}", received.get(0).getGameData());
        Notification shown = shadowOf(notifications).getNotification("m-1".hashCode());
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent carries the scheme but not the game data, which reaches the game only
        // through the listener.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("omni-push-sdk", tap.getStringExtra("scheme"));
        assertFalse(tap.hasExtra("gameData"));

        // A message with another scheme shows no notification and calls no listener.
        manager.handleOnMessageReceived(app, message("m-2", "another-sdk", "{}", "Other"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, received.size());
    }

    @Test
    public void remoteGameDataWaitsForTheListener() throws Exception {
        // Without a title, no notification is shown, and the game data is held until a listener is
        // set.
        manager.handleOnMessageReceived(app, message("m-3", "omni-push-sdk", "{\"level\":3}", null));
        assertEquals(0, shadowOf(notifications).size());
        manager.setOnReceiveMessageListener(received::add);
        await("the cached game data", () -> received.size() == 1);
        assertEquals("{\"level\":3}", received.get(0).getGameData());
    }

    @Test
    public void notificationTapDeliversGameDataAndOpensTheLink() throws Exception {
        manager.setOnReceiveMessageListener(received::add);
        Intent tap = new Intent().putExtra("scheme", "omni-push-sdk").putExtra("push_type", "push_local")
                .putExtra("extra_info", "{\"daily\":2}");
        Activity activity = Robolectric.buildActivity(Activity.class, tap).setup().get();
        manager.onCreate(activity);
        await("the tapped game data", () -> received.size() == 1);
        assertEquals("{\"daily\":2}", received.get(0).getGameData());
        // A "push_local" tap is reported as type 1.
        assertEquals(1, received.get(0).getType());

        Intent link = new Intent().putExtra("scheme", "omni-push-sdk").putExtra("type", "web")
                .putExtra("url", URLEncoder.encode("https://news.example/a?b=1", "UTF-8"));
        manager.onNewIntent(activity, link);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/a?b=1"), opened.getData());
    }

    @Test
    public void localNotificationsFireAndRepeat() throws Exception {
        // Both alarms fire after 60,000 ms; the repeating one then recurs every 3,600,000 ms,
        // which is one hour.
        manager.setLocalNotification(app, param(1, "Once"), 60_000);
        manager.setLocalRepeatNotification(app, param(2, "Daily"), 60_000, 3_600_000);
        await("two alarms", () -> alarms.getScheduledAlarms().size() == 2);
        long now = System.currentTimeMillis();
        alarms.fireAlarm(alarm(1));
        alarms.fireAlarm(alarm(2));
        // Firing removes the one-shot entry (id 1) from the store and keeps the repeating one (id
        // 2).
        await("both shown and the single one deleted", () -> shadowOf(notifications).size() == 2
                && storedIds().equals(Collections.singletonList(2)));
        assertEquals("Daily", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        // The repeating alarm is armed again at least one interval after the time it fired.
        await("the repeat re-armed", () -> alarm(2) != null && alarm(2).triggerAtTime >= now + 3_600_000);
    }

    @Test
    public void cancelAndRemoveLocalNotifications() throws Exception {
        manager.setLocalNotification(app, param(3, "Three"), 60_000);
        manager.setLocalNotification(app, param(4, "Four"), 60_000);
        await("two stored", () -> storedIds().size() == 2 && alarms.getScheduledAlarms().size() == 2);
        manager.cancelLocalNotification(app, 3);
        await("one cancelled", () -> storedIds().equals(Collections.singletonList(4)));
        // Cancelling removes both the stored entry and its alarm.
        assertNull(alarm(3));
        alarms.fireAlarm(alarm(4));
        await("shown", () -> shadowOf(notifications).size() == 1);
        // Removes the notification already shown for id 4.
        manager.removeNotification(app, 4);
        assertEquals(0, shadowOf(notifications).size());

        manager.setLocalNotification(app, param(5, "Five"), 60_000);
        manager.setLocalRepeatNotification(app, param(6, "Six"), 60_000, 60_000);
        await("two armed", () -> alarm(5) != null && alarm(6) != null);
        manager.cancelAllLocalNotification(app);
        await("all cancelled", () -> storedIds().isEmpty() && alarms.getScheduledAlarms().isEmpty());
        // A notification posted outside the manager is cleared too, so `removeAllNotification` is
        // not limited to the manager's own notifications.
        notifications.notify(9, new Notification());
        manager.removeAllNotification(app);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void rebootRestoresTheStoredAlarms() throws Exception {
        manager.setLocalNotification(app, param(7, "Seven"), 60_000);
        manager.setLocalRepeatNotification(app, param(8, "Eight"), 60_000, 3_600_000);
        await("two alarms", () -> alarms.getScheduledAlarms().size() == 2);
        long seven = alarm(7).triggerAtTime;
        // Clearing every scheduled alarm imitates a reboot. The receiver rebuilds the alarms from
        // the stored entries and keeps their original trigger times.
        ShadowAlarmManager.reset();
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await("restored", () -> alarms.getScheduledAlarms().size() == 2);
        assertEquals(seven, alarm(7).triggerAtTime);
    }

    @Test
    public void notificationPermissionChannelsAndSettings() throws Exception {
        assertTrue(manager.areNotificationsEnabled(app));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(manager.areNotificationsEnabled(app));

        // The third entry has no `channel_id` and is skipped. "chat" gives no importance and gets
        // 3, the platform's default importance.
        manager.addNotificationChannels(app, "[{\"channel_id\":\"news\",\"channel_name\":\"News\",\"importance\":4},"
                + "{\"channel_id\":\"chat\",\"channel_name\":\"Chat\"},{\"channel_name\":\"No id\"}]");
        List<NotificationChannel> channels = notifications.getNotificationChannels();
        assertEquals(2, channels.size());
        assertEquals(4, notifications.getNotificationChannel("news").getImportance());
        assertEquals(3, notifications.getNotificationChannel("chat").getImportance());

        manager.goNotificationSettingPage(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals(app.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Builds an FCM message from a data bundle. A non-null title adds a notification title and
     * body, and a null title leaves the message data-only.
     */
    static RemoteMessage message(String id, String scheme, String gameData, String title) {
        Bundle data = new Bundle();
        data.putString("google.message_id", id);
        data.putString("scheme", scheme);
        data.putString("gameData", gameData);
        if (title != null) {
            data.putString("gcm.notification.title", title);
            data.putString("gcm.notification.body", title + " waits");
        }
        return new RemoteMessage(data);
    }

    /**
     * A local notification with the given id, a title, and text derived from the title.
     */
    static NotificationParam param(int id, String title) {
        NotificationParam param = new NotificationParam();
        param.setNotificationId(id);
        param.setTitle(title);
        param.setMessageContentText(title + " text");
        return param;
    }
}

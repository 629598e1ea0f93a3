/*
 * Feeds UNOFcmService the two calls Firebase messaging makes, a received message and a new token,
 * with the push SDK initialised for a game registered on the backend's push routes. It checks that
 * a message reaches both the push listener and the support SDK's listener and posts a notification
 * that opens UnoActivity, and that a new token is stored on the backend, handed to the support SDK
 * and logged. Deliveries are asynchronous, so results are polled with TestApp.await.
 */
package com.netease.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.nosdk.bean.AIHelpMessage;
import com.wellevex.push.OmniPushSdkManager;
import com.wellevex.push.bean.Message;

import net.aihelp.init.AIHelpSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PushRoutes;

/** Firebase messaging's deliveries to the app's service, as Firebase hands them over. */
@RunWith(RobolectricTestRunner.class)
public class UNOFcmServiceTest {
    private static final int GAME = 7002;
    private Application app;
    private UNOFcmService service;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.start();
        // The game id and key are registered on the backend first, and the SDK is then initialised
        // with the same pair.
        PushRoutes.addGame(GAME, "fcm-game-key");
        OmniPushSdkManager.initPushSdk(app, GAME, "fcm-game-key", true);
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(UNOFcmService.class);
    }

    @Test
    public void aMessageReachesPushAndTheSdk() throws Exception {
        List<Message> game = new CopyOnWriteArrayList<>();
        List<AIHelpMessage> support = new CopyOnWriteArrayList<>();
        OmniPushSdkManager.INSTANCE.setOnReceiveMessageListener(game::add);
        OmniSdkApiManager.getInstance().initAIHelpPushNotification();
        OmniSdkApiManager.getInstance().setOnReceiveAIHelpPushListener(support::add);

        Bundle data = new Bundle();
        // The message id also identifies the notification: the shown notification is looked up by
        // the id's hashCode.
        data.putString("google.message_id", "m-1");
        data.putString("scheme", "omni-push-sdk");
        data.putString("gameData", "{\"gift\":1}");
        // A RemoteMessage built from a bundle carries its notification title and body under keys
        // with the gcm.notification prefix.
        data.putString("gcm.notification.title", "Gift");
        data.putString("gcm.notification.body", "A gift waits");
        service.onMessageReceived(new RemoteMessage(data));

        assertTrue(TestApp.await(() -> game.size() == 1 && support.size() == 1));
        assertEquals("{\"gift\":1}", game.get(0).getGameData());
        assertEquals("{\"gift\":1}", support.get(0).getData().get("gameData"));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("m-1".hashCode());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The notification's tap intent must open the game activity.
        assertEquals(UnoActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aNewTokenReachesPushTheSupportSdkAndAppsFlyer() throws Exception {
        OmniPushSdkManager.INSTANCE.registerPushAccountId("aid-9");
        // Registering the account id first makes the backend hold a token for it, so the new token
        // below has to replace an existing one.
        assertTrue(TestApp.await(() -> PushRoutes.token(GAME, "aid-9") != null));
        service.onNewToken("token-9");
        assertTrue(TestApp.await(() -> "token-9".equals(PushRoutes.token(GAME, "aid-9"))));
        assertEquals("token-9", AIHelpSupport.pushToken);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.equals("uninstall token token-9")));
    }
}

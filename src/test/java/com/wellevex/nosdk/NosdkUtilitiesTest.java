/*
 * Runs the SDK's device, account and system utilities on a started game and reads each result
 * either through the game's callbacks or from Robolectric's shadows of the services. The first
 * test covers the device ids and the auth token, which needs a login first. The second test covers
 * vibration, volume, toast, SMS, the screenshot observer, the review flow, language and debug
 * mode. It puts the process-wide language and debug settings back before it ends.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import com.wellevex.nosdk.bean.DeviceInfo;
import com.wellevex.nosdk.bean.VibrateParam;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.bean.GameLanguage;
import com.wellevex.nosdk.data.AppDataStore;

import net.aihelp.init.AIHelpSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device, account and system utilities the game calls. */
@RunWith(RobolectricTestRunner.class)
public class NosdkUtilitiesTest {
    /**
     * Assigned by each test before anything else, so tearDown can exit it.
     */
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void deviceIdsAndTheAuthToken() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        sdk.getDeviceInfo(game.activity, game.<DeviceInfo>callback());
        // Only success is required here, since the device values differ between runs.
        assertTrue(game.next().startsWith("ok "));
        // No Play services on this device: no advertising id.
        sdk.getGoogleAdvertisingID(game.activity, game.callback());
        assertEquals("10003 Get google adId fail.", game.next());
        // A device has an Android id (Robolectric's has none until set).
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // getAndroidID returns whatever Settings.Secure holds for ANDROID_ID, so the test sets it
        // first.
        assertEquals("9774d56d682e549c", sdk.getAndroidID(game.activity));
        sdk.getAuthToken("storeAuth", game.callback());
        assertEquals("10011 login first.", game.next());
        game.guestLogin();
        sdk.getAuthToken("storeAuth", game.callback());
        String token = game.next();
        // The length check requires more than 8 characters. Since "ok " takes 3 of them, the token
        // itself must have at least 6 characters.
        assertTrue(token, token.startsWith("ok ") && token.length() > 8);
    }

    @Test
    public void systemServicesToastSmsScreenshotsReviewLanguageAndDebug() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        VibrateParam vibration = new VibrateParam();
        vibration.setDuration(300);
        // vibrate answers true here, and the shadow vibrator is running, which shows the 300 ms
        // request reached the service.
        assertTrue(sdk.vibrate(game.activity, vibration));
        assertTrue(shadowOf((Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        sdk.hapticFeedback(game.activity, 1);
        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        // With 2 as its second argument, the call answers the music stream's maximum volume, which
        // the test reads from AudioManager itself.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sdk.getStreamVolume(game.activity, 2, AudioManager.STREAM_MUSIC));

        sdk.showToast(game.activity, "Saved");
        // The toast may appear after the call returns, so the test waits for the latest toast's
        // text instead of reading it once.
        assertTrue(com.wellevex.common.TestApp.await(() -> "Saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        sdk.sendPhoneMessage(game.activity, "5550100", "Join my table".getBytes());
        // The SMS Intent uses an smsto: Uri with the number, and the byte body decoded as text
        // goes in the sms_body extra.
        Intent sms = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("Join my table", sms.getStringExtra("sms_body"));

        // The screenshot monitor watches the media store while it runs (with the image permission).
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        sdk.startMonitorScreenShot(game.activity, path -> game.results.add(path));
        // The waits allow the media-store observer to be registered, and later removed, after the
        // start and stop calls return.
        assertTrue(com.wellevex.common.TestApp.await(() ->
                !shadowOf(game.activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty()));
        sdk.stopMonitorScreenShot();
        assertTrue(com.wellevex.common.TestApp.await(() ->
                shadowOf(game.activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty()));

        // Only checked to run without throwing.
        sdk.requestAppReviewFlow(game.activity);
        sdk.setLanguage(game.activity, GameLanguage.FRENCH);
        assertEquals(GameLanguage.FRENCH, AppDataStore.getInstance().getLanguage());
        // The language reaches AIHelp as the French locale's language tag, as GameLanguage maps
        // it.
        assertEquals(GameLanguage.getLocale(GameLanguage.FRENCH).toLanguageTag(), AIHelpSupport.language);
        sdk.setLanguage(game.activity, GameLanguage.SYSTEM); // the process-wide game locale back for the tests that follow
        sdk.setDebugMode(true);
        assertTrue(GameConfig.INSTANCE.getDebug());
        // Debug mode is switched off again because GameConfig.INSTANCE is shared by later tests.
        sdk.setDebugMode(false);
    }
}

/*
 * Exercises PermissionProvider's request flow under Robolectric. RequestPermission launches the
 * system permission request as an activity for result. The answer helper replays the user's reply
 * as the platform's result intent, and the outcome reaches the engine as "name|OnGranted|id" or
 * "name|OnDenied|id". Before each test the _instance static field is reset to null so the provider
 * is built again for the new activity, and the message list is cleared. The main looper is idled
 * after InitializePermissionProvider. In these tests id 5 requests the camera, 1 the microphone
 * and 6 both location permissions.
 */
package com.netease.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionProviderTest {
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Without this reset a provider from an earlier test, tied to that test's activity, would
        // be reused.
        ReflectionHelpers.setStaticField(PermissionProvider.class, "_instance", null);
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadow = shadowOf(activity);
        PermissionProvider.InitializePermissionProvider();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestIsAnsweredToTheGameObject() {
        assertFalse(PermissionProvider.HasPermission(5));
        PermissionProvider.RequestPermission(5, "Camera");
        answer(new String[] {Manifest.permission.CAMERA}, PackageManager.PERMISSION_GRANTED);
        assertTrue(PermissionProvider.HasPermission(5));
        // A grant is reported with the name passed to RequestPermission, here "Camera", and the
        // same id.
        assertEquals(Arrays.asList("Camera|OnGranted|5"), UnityPlayer.messages);
    }

    @Test
    public void aNeverAskDenialOpensTheSettingsPageNextTime() {
        PermissionProvider.RequestPermission(1, "Mic");
        answer(new String[] {Manifest.permission.RECORD_AUDIO}, PackageManager.PERMISSION_DENIED);
        // A denial is recorded as "neverAsk" in the uno_permission_reject preferences under the
        // permission's name.
        assertEquals("neverAsk", activity.getSharedPreferences("uno_permission_reject", 0)
                .getString(Manifest.permission.RECORD_AUDIO, ""));

        // The next request for that permission opens the app's details settings page with request
        // code 10001 instead of the system dialog.
        PermissionProvider.RequestPermission(1, "Mic");
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(10001, settings.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is checked again on return from settings, not taken from the result code.
        // Even a cancelled result reports OnGranted because the test granted it meanwhile.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Mic|OnDenied|1", "Mic|OnGranted|1"), UnityPlayer.messages);
    }

    @Test
    public void locationAsksFineWithCoarseAndEitherGrants() {
        PermissionProvider.RequestPermission(6, "Map");
        // Fine and coarse location are requested together in one dialog, and a grant of coarse
        // alone is reported as granted.
        Intent request = answer(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertEquals(Arrays.asList("Map|OnGranted|6"), UnityPlayer.messages);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(PermissionProvider.HasPermission(6));
    }

    @Test
    public void photoIsAlwaysDeniedAndNotificationsFollowTheSystemSetting() {
        // Id 10 starts no request and answers OnDenied at once.
        PermissionProvider.RequestPermission(10, "Photo");
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(Arrays.asList("Photo|OnDenied|10"), UnityPlayer.messages);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // For id 9 HasPermission follows the NotificationManager's enabled setting.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(PermissionProvider.HasPermission(9));
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(PermissionProvider.HasPermission(9));
    }

    /** The user's answer to the system dialog, delivered as the platform does. */
    private Intent answer(String[] names, int... results) {
        // Takes the pending request, so a request must already have been started; results need at
        // least as many entries as names.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Granted permissions are granted on the application before the result arrives, so the
        // provider's own permission checks agree with the reply.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names[i]);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        // Returned so callers can check which permission names were asked for.
        return request.intent;
    }
}

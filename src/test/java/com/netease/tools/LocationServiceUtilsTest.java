/*
 * Checks how LocationServiceUtils.CheckAndPromptPermission reacts to the enabled location
 * providers and to the presence of Google Play services. Results are read from two places:
 * messages logged under the "Unity" tag and the activity's last IntentSender request, which is
 * where a settings prompt appears. Play services is simulated by installing a bare package under
 * the gms package name. Each test idles the main looper after the call so posted work has run
 * before the checks.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceUtilsTest {
    /**
     * A fresh activity per test instance, so the provider states and installed packages of one
     * test do not carry over.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void gpsOnMeetsTheSettings() {
        installPlayServices();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationServiceUtils.CheckAndPromptPermission();
        ShadowLooper.idleMainLooper();
        // With GPS on, the HIGH_ACCURACY message is logged and no settings prompt is started.
        assertTrue(logged("!!! HIGH_ACCURACY Location services"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void networkOnlyPromptsForTheLocationSettings() {
        installPlayServices();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationServiceUtils.CheckAndPromptPermission();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentSenderRequest prompt = shadowOf(activity).getLastIntentSenderRequest();
        // With only the network provider on, a settings prompt is started with
        // REQUEST_CHECK_SETTINGS as its request code.
        assertEquals(LocationServiceUtils.REQUEST_CHECK_SETTINGS, prompt.requestCode);
    }

    @Test
    public void withoutPlayServicesNothingIsChecked() {
        // Without the gms package, availability is false and the check neither logs an accuracy
        // message nor prompts.
        assertFalse(LocationServiceUtils.isGooglePlayServicesAvailable(activity));
        LocationServiceUtils.CheckAndPromptPermission();
        ShadowLooper.idleMainLooper();
        assertFalse(logged("!!! HIGH_ACCURACY Location services") || logged("!!! LOW_ACCURACY Location services"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private static boolean logged(String message) {
        // Only an exact match of the whole message counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}

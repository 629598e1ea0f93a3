/*
 * Drives the UMP consent flow on WellevexAdSdk.getInstance() under Robolectric: set the debug
 * mode, request consent info, read the status, present the form, then reset. AdEvents collects
 * callback strings such as "consent true 0", and each step waits for its string before the next
 * call is made.
 */
package com.wellevex.ad;

import android.app.Activity;

import com.google.android.gms.ads.internal.util.client.zzf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GDPR consent through UMP: request, form, status, reset. */
@RunWith(RobolectricTestRunner.class)
public class WellevexAdSdkConsentTest {
    @Test
    public void consentFormInTheEeaThenStatusAndReset() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        AdEvents events = new AdEvents();
        // A non-null debug value from zzf.zzz(activity) gives status 2 and a form that is shown;
        // the second test passes null and gets status 1 and a refusal instead.
        sdk.setUmpDebugMode(zzf.zzz(activity));
        sdk.requestConsentInfo(activity, false, events);
        assertTrue(events.await("consent true 0"));
        assertEquals(2, sdk.getConsentStatus(activity));
        sdk.representConsentForm(activity, events);
        // The request already logged one "consent true 0", so a count of 2 means the presented
        // form finished as well.
        assertTrue(com.wellevex.common.TestApp.await(() -> events.list.stream().filter("consent true 0"::equals).count() == 2));

        // After resetUMP the status reads 0 again.
        sdk.resetUMP(activity);
        assertEquals(0, sdk.getConsentStatus(activity));
    }

    @Test
    public void outsideTheEeaThePrivacyFormIsRefused() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        AdEvents events = new AdEvents();
        sdk.setUmpDebugMode(null);
        sdk.requestConsentInfo(activity, true, events);
        assertTrue(events.await("consent true 0"));
        assertEquals(1, sdk.getConsentStatus(activity));
        sdk.representConsentForm(activity, events);
        // With status 1 the form call reports false with code 3 instead of showing anything.
        assertTrue(events.await("consent false 3"));
    }
}

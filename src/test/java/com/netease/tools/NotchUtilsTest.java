/*
 * Checks NotchUtils' two detectors. IsSureNotch is fed window insets with a display cutout planted
 * on the decor view's root. IsManufactoryNotch is fed manufacturer strings, with the system
 * feature or system property that the OPPO and Xiaomi probes look for faked in turn.
 */
package com.netease.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void onlyASideCutoutIsASureNotch() {
        assertFalse(NotchUtils.IsSureNotch());
        // Insets.of takes left, top, right and bottom. A cutout reserving 80 at the top is not a
        // sure notch, while one reserving 80 at the left is.
        cutout(Insets.of(0, 80, 0, 0));
        assertFalse(NotchUtils.IsSureNotch());
        cutout(Insets.of(80, 0, 0, 0));
        assertTrue(NotchUtils.IsSureNotch());
    }

    @Test
    public void manufacturerProbes() {
        // Each probe is false until its own signal is faked: a package feature for OPPO, the
        // ro.miui.notch property set to "1" for Xiaomi.
        assertFalse(NotchUtils.IsManufactoryNotch("OPPO"));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(NotchUtils.IsManufactoryNotch("OPPO"));

        assertFalse(NotchUtils.IsManufactoryNotch("Xiaomi Inc"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtils.IsManufactoryNotch("Xiaomi Inc"));

        // vivo, HUAWEI and samsung are false with nothing faked, and null returns false instead of
        // throwing.
        assertFalse(NotchUtils.IsManufactoryNotch("vivo"));
        assertFalse(NotchUtils.IsManufactoryNotch("HUAWEI"));
        assertFalse(NotchUtils.IsManufactoryNotch("samsung"));
        assertFalse(NotchUtils.IsManufactoryNotch(null));
    }

    private void cutout(Insets safe) {
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(safe, null, null, null, null)).build();
        // The insets are written by reflection into the view root's mLastWindowInsets, so they
        // become the insets the window last reported. The cutout has only safe insets; its
        // bounding rectangles are null.
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets", insets);
    }
}

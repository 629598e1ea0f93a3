/*
 * Checks the UnityUtilities file checks against a real temp file in the cache dir, a missing
 * sibling path, null and a directory, and checks that RestartActivity replaces the current Unity
 * activity.
 */
package com.unity3d.plugin.downloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UnityUtilitiesTest {
    /**
     * restartRecreatesTheActivity compares UnityPlayer.currentActivity against this instance after
     * the restart.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void pathChecksNeedAnExistingFile() throws Exception {
        File obb = File.createTempFile("main", ".obb", activity.getCacheDir());
        String missing = new File(activity.getCacheDir(), "patch.obb").getPath();
        assertTrue(UnityUtilities.canPathWrite(obb.getPath()));
        assertTrue(UnityUtilities.canPathRead(obb.getPath()));
        assertTrue(UnityUtilities.isFileReadable(obb.getPath()));
        assertFalse(UnityUtilities.canPathWrite(missing));
        assertFalse(UnityUtilities.canPathRead(missing));
        assertFalse(UnityUtilities.isFileReadable(missing));
        assertFalse(UnityUtilities.canPathWrite(null));
        // A directory exists but is not reported as a readable file.
        assertFalse(UnityUtilities.isFileReadable(activity.getCacheDir().getPath()));
    }

    @Test
    public void restartRecreatesTheActivity() {
        // The restart is posted, so the main looper has to run before the old activity is
        // destroyed and UnityPlayer.currentActivity points at a new one.
        UnityUtilities.RestartActivity(UnityPlayer.currentActivity);
        ShadowLooper.idleMainLooper();
        assertNotSame(activity, UnityPlayer.currentActivity);
        assertTrue(activity.isDestroyed());
    }
}

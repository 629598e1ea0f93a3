/*
 * Checks that DebugQATools.MakeANR, called from a thread other than the main one, does not block
 * that thread but leaves its work queued on a handler bound to the main looper. The work is never
 * run: the test removes it before ending.
 */
package com.drarotia.uno;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugQAToolsTest {
    @Test
    public void makeANRPostsTheBlockingWorkToTheMainThread() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Joining the thread means MakeANR has fully returned, so whatever it posted is already
        // queued when the handler is inspected.
        Thread engine = new Thread(DebugQATools::MakeANR);
        engine.start();
        engine.join();
        // The handler is read by reflection from the static field s_handler.
        Handler main = ReflectionHelpers.getStaticField(DebugQATools.class, "s_handler");
        assertSame(Looper.getMainLooper(), main.getLooper());
        assertTrue(main.hasMessagesOrCallbacks());
        // never run it: it would block this thread for good
        main.removeCallbacksAndMessages(null);
    }
}

/*
 * Checks that memory and CPU use are sampled for the real test process: the shadow pid is set to
 * the JVM's own pid, both values are polled for up to five seconds until they stop reporting -1MB
 * and a negative CPU figure, and memory must end as a positive whole number of MB.
 */
package com.netease.xcbw.qa;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
    @Test
    public void cpuAndMemoryAreSampledFromProc() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        long deadline = System.currentTimeMillis() + 5000;
        while (DebugTools.GetUsedMemory().equals("-1MB") || DebugTools.GetUsedCPU() < 0) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        assertTrue(DebugTools.GetUsedMemory().matches("[1-9][0-9]*MB"));
    }
}

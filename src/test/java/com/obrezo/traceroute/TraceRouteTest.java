/*
 * Runs traceroutes through TraceRouteEntryPoint and checks the text each callback call leaves in
 * results, one line per call with error, end flag, ttl, ip and rtt joined by bars. Results are
 * posted to the main looper, so waitFor must drive that looper before any assert reads the list.
 */
package com.obrezo.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceRouteTest {
    /**
     * Built with each test instance, so a started UnityPlayerActivity exists while the traceroute
     * runs.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    private final TraceRouteCallback callback = (error, isEnd, ttl, ip, rtt) ->
            results.add(error + "|" + isEnd + "|" + ttl + "|" + ip + "|" + rtt);

    @Test
    public void theLocalHostIsTheEndOfTheRoute() throws Exception {
        TraceRouteEntryPoint.StartTraceRoute("127.0.0.1", 1, callback);
        waitFor(1, 10000);
        assertTrue(results.get(0), results.get(0).matches("\\|true\\|1\\|127\\.0\\.0\\.1\\|[\\d.]+/[\\d.]+/[\\d.]+/[\\d.]+ ms"));
    }

    @Test
    public void aBadAddressEndsWithTheErrorAndShutdownDropsTheResult() throws Exception {
        // "-c" is rejected as a host, so the single line carries the exception text, the end flag
        // true, the given ttl 3, and a star for both ip and rtt.
        TraceRouteEntryPoint.StartTraceRoute("-c", 3, callback);
        waitFor(1, 5000);
        assertEquals("java.lang.IllegalArgumentException: Invalid host: -c|true|3|*|*", results.get(0));

        TraceRouteEntryPoint.StartTraceRoute("127.0.0.1", 4, callback);
        // Shutting down right after the start drops that run's result, so waiting up to 3 s for a
        // second line still leaves one.
        TraceRouteEntryPoint.ShutdownTraceRoute();
        waitFor(2, 3000);
        assertEquals(1, results.size());
    }

    /** Runs the main looper, where the results are posted, until n results or the time is up. */
    private void waitFor(int n, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Sleeping between idles lets the worker thread post its result before the main looper
        // runs again; the deadline keeps a lost result from hanging the test.
        while (results.size() < n && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

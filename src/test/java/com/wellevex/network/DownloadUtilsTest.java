/*
 * Runs DownloadUtils.downloadFile against two backend routes, a 3000-byte file and an empty one,
 * plus a path with no route. Listener keeps the last progress and the failure code and releases
 * its latch on either outcome. Each download therefore blocks the test for up to 20 seconds until
 * a callback arrives.
 */
package com.wellevex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private String base;
    private final String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath();

    /** Records the progress and the end of one download. */
    static class Listener implements DownloadUtils.DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile because the callbacks may run on another thread. The latch's
         * countDown also orders these writes before the test reads them after await.
         */
        volatile int current;
        volatile int total;
        volatile int code;

        @Override
        public void onProgress(int current, int total) {
            this.current = current;
            this.total = total;
        }

        @Override
        public void onSuccess() {
            done.countDown();
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        base = BackendServer.start();
        byte[] file = new byte[3000];
        Arrays.fill(file, (byte) 'a');
        BackendServer.on("/files/data.bin", call -> new BackendServer.Reply(200, "application/octet-stream", file));
        BackendServer.on("/files/empty.bin", call -> new BackendServer.Reply(200, "application/octet-stream", new byte[0]));
    }

    private Listener download(String path, String name) throws InterruptedException {
        Listener listener = new Listener();
        DownloadUtils.downloadFile(base + path, dir, name, listener, false);
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void downloadsTheFileWithProgress() throws Exception {
        Listener listener = download("/files/data.bin", "data.bin");
        assertEquals(0, listener.code);
        assertEquals(3000, listener.current);
        assertEquals(3000, listener.total);
        assertEquals(3000, new File(dir, "data.bin").length());
    }

    @Test
    public void anEmptyOrMissingFileFails() throws Exception {
        // An empty body fails with -1 and a path with no route fails with -3, while a success
        // leaves code at its default 0.
        assertEquals(-1, download("/files/empty.bin", "empty.bin").code);
        assertEquals(-3, download("/files/none.bin", "none.bin").code);
    }
}

/*
 * Runs background tasks on one shared cached thread pool and downloads a URL into a file. The
 * singleton is reached through a(). a(Runnable) creates the pool on first use, and b() shuts it
 * down and clears it, so the next task creates a fresh pool.
 */
package com.netease.leihuo.tracker.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tracker's network threads: its server requests and the material downloads.
 */
public class j {

    private static final j b_2 = new j();

    private ExecutorService a_2;

    public static j a() {
        return b_2;
    }

    /**
     * Synchronized with b(), so the null check, the pool creation and execute always see the same
     * pool.
     */
    public synchronized void a(Runnable task) {
        if (a_2 == null) {
            a_2 = Executors.newCachedThreadPool();
        }
        a_2.execute(task);
    }

    public synchronized void b() {
        if (a_2 != null) {
            // shutdownNow interrupts running tasks and drops queued ones. Nulling the field lets a
            // later a(Runnable) start over.
            a_2.shutdownNow();
            a_2 = null;
        }
    }

    /**
     * Downloads url into file.
     *
     * @return whether the whole file arrived
     */
    public static boolean a(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before the file is created or written.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Any exception deletes the file, so a partly written copy is not left looking
            // complete.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

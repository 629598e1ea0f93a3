/*
 * Tests the BI log pipeline: BILogClient writes lines per tag into files under a fresh cache dir,
 * a schedule uploads them to the URL for their tag, and the backend's answers decide what is kept.
 * A file's suffix shows its state: .w while being written, .log when ready, .upload while being
 * sent, and back to .log after a restart; oversized files are split at restart. The backoff lock
 * and the schedule are also tested on their own. A nanoTime-based action and dir per test keep
 * other tests' uploads and files out of the counts.
 */
package com.wellevex.bi.core;

import static com.wellevex.common.TestApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellevex.bi.core.manager.impl.BIFileManagerImpl;
import com.wellevex.bi.core.manager.impl.BIScheduledManagerImpl;
import com.wellevex.common.TestApp;
import com.wellevex.common.env.EnvApiManager;
import com.wellevex.common.utils.ScheduledRunnable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;
import server.BiRoutes;

@RunWith(RobolectricTestRunner.class)
public class BILogClientTest {
    /**
     * Unique upload path per test instance, so uploads() and BiRoutes.lines count only this test's
     * requests.
     */
    private final String action = "sdk.t" + System.nanoTime();
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // A new dir each time keeps files left by earlier tests from being picked up at restart.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bi" + System.nanoTime());
    }

    private BILogClient startClient() {
        BILogClient client = new BILogClient();
        // pointAtBackend maps the base URL onto the test backend; the action is appended so each
        // test posts to its own path.
        String url = EnvApiManager.pointAtBackend("https://bi-log.example/") + action;
        // Tag "t" uploads to that URL with a tick every 1 second once startScheduled runs.
        client.init(dir.getPath(), Collections.singletonMap("t", url), 1, TimeUnit.SECONDS);
        client.startScheduled();
        return client;
    }

    private long uploads() {
        return BackendServer.calls().stream().filter(c -> c.path.endsWith("/" + action)).count();
    }

    private List<String> files() {
        String[] names = new File(dir, "t").list();
        // list() returns null while the tag dir does not exist yet, which is read as no files.
        return names == null ? new ArrayList<>() : List.of(names);
    }

    @Test
    public void badRequestDropsTheBadLinesAndResendsTheGoodOnes() throws Exception {
        BILogClient client = startClient();
        client.writeLog("t", "{\"n\":1}");
        client.writeLog("t", "[1]"); // not a log object: the backend answers 400

        // The first upload with both lines gets 400; the good line alone is then sent again and
        // accepted, which makes two uploads.
        assertTrue(await(() -> BiRoutes.lines(action).size() == 1));
        assertEquals("{\"n\":1}", BiRoutes.lines(action).get(0));
        assertEquals(2, uploads());
    }

    @Test
    public void serverErrorKeepsTheLogsAndLocksUploadsForTheBackoff() throws Exception {
        // Only the first upload to this action is answered with 503.
        BiRoutes.answerNext(action, 503);
        BILogClient client = startClient();
        client.writeLog("t", "{\"n\":2}");

        assertTrue(await(() -> uploads() == 1));
        Thread.sleep(1200); // ticks inside the 2 s lock send nothing
        assertEquals(1, uploads());
        // After the 503 the file is a .log again, so the logs wait for the next try.
        assertTrue(files().get(0).endsWith(".log"));
        // Once the 2 s lock ends, the retry succeeds and the sent file is removed.
        assertTrue(await(() -> BiRoutes.lines(action).size() == 1));
        assertTrue(await(() -> files().isEmpty()));
    }

    @Test
    public void aScheduleWhoseTickFailedCanStartAgain() throws Exception {
        BIScheduledManagerImpl schedule = new BIScheduledManagerImpl();
        AtomicInteger ticks = new AtomicInteger();
        // The first tick throws, which ends the periodic task; the test then checks that
        // startScheduled works again.
        schedule.setScheduledRunnable(() -> {
            if (ticks.incrementAndGet() == 1) throw new IllegalStateException("tick failed");
        });
        schedule.setScheduledPeriod(50, TimeUnit.MILLISECONDS);
        schedule.startScheduled();

        assertTrue(await(() -> !schedule.isScheduleRunning())); // a failed tick ends the periodic task
        schedule.startScheduled();
        // A count above 1 proves the restarted task ticks again.
        assertTrue(await(() -> ticks.get() > 1));
        schedule.release();
    }

    @Test
    public void backoffDoublesUpToAMinuteAndResetsAfterASuccess() {
        // The delay starts at 2 s, is multiplied by 2 on each run and is capped at 60 s.
        ScheduledRunnable lock = new ScheduledRunnable.Builder().setBaseScheduledTime(2f).setScheduledMultiple(2f)
                .setMaxScheduledTime(60L).setTimeUnit(TimeUnit.SECONDS).setRunnable(r -> { }).build();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        float[] delays = new float[7];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = lock.getDelayTime();
            // Each scheduledRun uses the current delay and doubles it for the next; cancel keeps
            // the runnable from firing. Trace: 2, 4, 8, 16, 32, then 64 is capped to 60.
            lock.scheduledRun(executor).cancel(false);
        }
        assertArrayEquals(new float[]{2, 4, 8, 16, 32, 60, 60}, delays, 0f);
        // resetDelayTime goes back to the base of 2 s.
        lock.resetDelayTime();
        assertEquals(2f, lock.getDelayTime(), 0f);
        executor.shutdownNow();
    }

    @Test
    public void logFilesMoveFromWritingToReadToUploadAndBackAfterARestart() {
        BIFileManagerImpl logs = new BIFileManagerImpl(dir.getPath());
        logs.createTagDir("t");
        logs.writeLog("t", "{\"a\":1}");
        // Writes go to bi_write_log.w until that file is moved on.
        assertEquals(List.of("bi_write_log.w"), files());

        // The first move renames it to .log; the second finds no writing file and returns false.
        assertTrue(logs.changeWritingFileToReadState("t"));
        assertFalse(logs.changeWritingFileToReadState("t"));
        assertTrue(files().get(0).endsWith(".log"));

        List<String> read = new ArrayList<>();
        // readUploadLog renames the .log to .upload before handing over its path, and the content
        // is a JSON array of the written lines.
        logs.readUploadLog("t", (tag, logFileName, logFilePath) -> read.add(logFilePath));
        assertEquals(1, read.size());
        assertTrue(read.get(0).endsWith(".upload"));
        assertEquals("[{\"a\":1}]", logs.getFileContent(read.get(0)));

        new BIFileManagerImpl(dir.getPath()); // a restart puts an unsent upload back to be read
        assertTrue(files().get(0).endsWith(".log"));
    }

    @Test
    public void aRestartSplitsEachOversizedFileWithoutLosingALog() throws Exception {
        File tag = new File(dir, "t");
        assertTrue(tag.mkdirs());
        StringBuilder logs = new StringBuilder();
        int count = 0;
        while (logs.length() <= 1100 * 1024) logs.append("{\"n\":").append(count++).append("},");
        for (int i = 0; i < 6; i++) Files.writeString(new File(tag, i + ".log").toPath(), logs);

        new BIFileManagerImpl(dir.getPath());
        // Splitting runs in the background through .temp files; it is done when there are more
        // than 6 files and none ends in .temp.
        assertTrue(await(() -> files().size() > 6 && files().stream().noneMatch(name -> name.endsWith(".temp"))));
        int kept = 0;
        // Counts log objects by splitting on their opening text; the limit -1 keeps trailing empty
        // parts, so parts minus one equals the number of objects.
        for (String name : files()) kept += Files.readString(new File(tag, name).toPath()).split("\\{\"n\":", -1).length - 1;
        // Each of the 6 * count logs must survive the split.
        assertEquals(6 * count, kept);
    }
}

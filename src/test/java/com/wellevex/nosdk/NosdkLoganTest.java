/*
 * Writes game log lines through OmniSdkApiManager's Logan calls, uploads them to the log route and
 * checks the listener's outcome codes. setUp starts the game and initialises Logan before each
 * test, and tearDown exits the SDK. The log route accepts an upload only when the bundle's
 * registered seed is the one Logan encrypts with. Each test therefore registers LoganManager's
 * seed, or a different one to provoke a refusal.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.callback.OnUploadLogListener;
import com.wellevex.nosdk.logan.LoganManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.NosdkWebRoutes;

/** The game's logs (Logan) as the engine writes and uploads them, against the log server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NosdkLoganTest {
    /**
     * Filled only by the listener; upload clears it first, so the first entry is that upload's
     * outcome.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Reports success as "success" and a failure as its code in text, so tests compare against
     * OnUploadLogListener's constants; progress is ignored.
     */
    private final OnUploadLogListener listener = new OnUploadLogListener() {
        @Override
        public void onUploadSuccess() {
            results.add("success");
        }

        @Override
        public void onUploadFailed(int code, String msg) {
            results.add(String.valueOf(code));
        }

        @Override
        public void onUpdateProgress(long currentLength, long totalLength) {
        }
    };
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = NosdkGame.start().activity;
        OmniSdkApiManager.getInstance().initLogan(game, 10);
    }

    @After
    public void tearDown() {
        OmniSdkApiManager.getInstance().exitSdk();
    }

    /**
     * Starts an upload of the given number of recent days, waits until the listener reports, and
     * returns that report.
     */
    private String upload(int days) throws Exception {
        results.clear();
        OmniSdkApiManager.getInstance().uploadLogan(days, listener);
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void theGamesLogReachesTheLogServer() throws Exception {
        NosdkWebRoutes.logSeed(game.getPackageName(), LoganManager.INSTANCE.getEncryptSeed());
        OmniSdkApiManager.getInstance().writeLogan("level 3 cleared", 1);
        assertEquals("success", upload(1));
        // Uploaded files are keyed "<package>/..." with the day in Logan's day format, so today's
        // upload is found by both parts; the loop keeps the last match.
        String today = LoganManager.INSTANCE.getDayFormat().format(new java.util.Date());
        byte[] sent = null;
        for (Map.Entry<String, byte[]> log : NosdkWebRoutes.LOGS.entrySet()) {
            if (log.getKey().startsWith(game.getPackageName() + "/") && log.getKey().contains(today)) sent = log.getValue();
        }
        assertTrue(sent != null && sent.length > 0);
        // An uploaded day's file is removed, so the next upload of that day finds nothing.
        assertEquals(String.valueOf(OnUploadLogListener.LOG_FILE_EMPTY), upload(1));
    }

    @Test
    public void uploadRulesAndAServerRefusal() throws Exception {
        // 0 and 8 days are refused up front with INVALID_RECENT_DAYS, while 1 and 7 are accepted
        // in the uploads that follow.
        assertEquals(String.valueOf(OnUploadLogListener.INVALID_RECENT_DAYS), upload(0));
        assertEquals(String.valueOf(OnUploadLogListener.INVALID_RECENT_DAYS), upload(8));
        // No seed registered for this bundle: the server refuses the signature, reported as a
        // network failure, and a later upload may start again.
        NosdkWebRoutes.logSeed(game.getPackageName(), "another-seed");
        OmniSdkApiManager.getInstance().writeLogan("boss fight", 2);
        assertEquals(String.valueOf(OnUploadLogListener.NETWORK_ERROR), upload(7));
        // With the matching seed back, the same 7-day upload succeeds, so the refused upload left
        // nothing blocking a new one.
        NosdkWebRoutes.logSeed(game.getPackageName(), LoganManager.INSTANCE.getEncryptSeed());
        assertEquals("success", upload(7));
    }

    @Test
    public void theUploadDialogSendsTodaysLog() throws Exception {
        NosdkWebRoutes.logSeed(game.getPackageName(), LoganManager.INSTANCE.getEncryptSeed());
        // Emptied so the single entry checked at the end is the dialog's upload.
        NosdkWebRoutes.LOGS.clear();
        OmniSdkApiManager.getInstance().writeLogan("left the arena", 1);
        OmniSdkApiManager.getInstance().showLoganUploadView(game);
        // The dialog is shown asynchronously, so the test waits for it before clicking its today
        // button.
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_today).performClick();
        String uploaded = game.getString(R.string.n_sdk_logan_upload_success);
        // Success is seen only as the toast text, which arrives after the upload finishes.
        assertTrue(TestApp.await(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, NosdkWebRoutes.LOGS.size());
    }
}

package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.callback.OnUploadLogListener;
import com.wellevex.nosdk.logan.LoganManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NosdkWebRoutes;

/** The log engine: init, write, upload of recent days to the log server, and the upload dialog. */
@RunWith(RobolectricTestRunner.class)
public class NosdkLoganTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    private OnUploadLogListener listener() {
        return new OnUploadLogListener() {
            @Override
            public void onUploadSuccess() {
                game.results.add("uploaded");
            }

            @Override
            public void onUploadFailed(int code, String msg) {
                game.results.add(String.valueOf(code));
            }

            @Override
            public void onUpdateProgress(long current, long total) {
            }
        };
    }

    @Test
    public void writtenLogsReachTheLogServer() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        sdk.uploadLogan(1, listener());
        assertEquals(String.valueOf(OnUploadLogListener.NOT_INIT), game.next());
        NosdkWebRoutes.logSeed("com.drarotia.uno", LoganManager.INSTANCE.getEncryptSeed());
        sdk.initLogan(game.activity, 10);
        sdk.addLoganCommonValue("role", "knight");
        sdk.writeLogan("entered the arena", 1);
        sdk.uploadLogan(8, listener());
        assertEquals(String.valueOf(OnUploadLogListener.INVALID_RECENT_DAYS), game.next());
        NosdkWebRoutes.LOGS.clear();
        sdk.uploadLogan(2, listener());
        assertEquals("uploaded", game.next());
        assertTrue(NosdkWebRoutes.LOGS.keySet().stream().anyMatch(k -> k.startsWith("com.drarotia.uno/")));

        // The player's upload dialog: today's logs, then a toast.
        NosdkWebRoutes.LOGS.clear();
        sdk.writeLogan("left the arena", 1);
        sdk.showLoganUploadView(game.activity);
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_upload_today).performClick();
        TestApp.await(() -> game.activity.getString(R.string.n_sdk_logan_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(game.activity.getString(R.string.n_sdk_logan_upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NosdkWebRoutes.LOGS.size());
    }
}

/*
 * Checks RequestPermissionManager against Robolectric's activity: the status before asking, the
 * request the system sees, the callback carrying the system's answer, and the status after a
 * denial and after a grant. The request is observed as the intent started for result, whose extras
 * name the permissions, and the answer is fed back through receiveResult.
 */
package com.wellevex.common.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionManagerTest {
    /**
     * Intent extra that carries the requested permission names in the system's permission request.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void requestAsksTheSystemAndTheStatusFollowsTheAnswer() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        RequestPermissionManager manager = RequestPermissionManager.getInstance();
        String camera = Manifest.permission.CAMERA;
        // Not yet asked and not granted: the request UI can still be shown.
        assertEquals(RequestPermissionManager.PERMISSION_STATUS_CAN_SHOW_REQUEST_PERMISSION_UI, manager.checkPermissionStatus(activity, camera));

        // A one-slot holder, so the lambda can store the results it receives.
        int[][] answer = new int[1][];
        manager.requestPermissions(activity, 7, new String[]{camera}, (code, permissions, results) -> answer[0] = results);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{camera}, request.getStringArrayExtra(NAMES));
        // The system's answer: denied.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, new String[]{camera})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // The callback receives the same results the system answer carried.
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, answer[0]);
        // After a denial the status reads DENIED rather than can-show-UI.
        assertEquals(RequestPermissionManager.PERMISSION_STATUS_DENIED, manager.checkPermissionStatus(activity, camera));

        // Granting at the application level turns the status to GRANTED without another request.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals(RequestPermissionManager.PERMISSION_STATUS_GRANTED, manager.checkPermissionStatus(activity, camera));
    }
}

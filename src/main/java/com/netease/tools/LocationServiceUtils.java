/*
 * Asks the device to meet a high-accuracy location setting and, when it falls short, shows the
 * system dialog that lets the user change it. CheckAndPromptPermission is the entry point: it
 * moves to the current Unity activity's UI thread, returns silently if Google Play services are
 * not usable, then runs a Play services settings check. Success only logs. A resolvable failure
 * opens the resolution dialog under REQUEST_CHECK_SETTINGS. Nothing is returned or sent back to
 * the caller in any branch.
 */
package com.netease.tools;

import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class LocationServiceUtils {
    public static final String TAG = "Unity";
    /**
     * Request code given to startResolutionForResult, so the user's answer to the dialog reaches
     * the current activity's onActivityResult under this value.
     */
    public static final int REQUEST_CHECK_SETTINGS = 89757;

    public static void CheckAndPromptPermission() {
        // The work is posted to the activity's UI thread, so the caller returns at once, before
        // the check has even started.
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // When Play services are missing, outdated or disabled, nothing happens
                        // and no dialog, log or callback follows.
                        if(isGooglePlayServicesAvailable(UnityPlayer.currentActivity)) {
                            CheckAndPromptPermissionInternal();
                        }
                    }
                }
        );
    }

    /**
     * Only an exact ConnectionResult.SUCCESS counts as available. Any other status, or an
     * exception from the availability query, yields false, and the exception is only logged.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean status = false;
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            status = (result == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            Log.e(TAG, "!!! isGooglePlayServicesAvailable e: " + e);
        }
        return status;
    }

    private static void CheckAndPromptPermissionInternal() {
        //用户提示位置功能未打开。
        //弹窗可以点去打开前往设置界面
        LocationRequest lr = new LocationRequest();
        // High accuracy makes the settings check demand the device's best location mode, so a
        // device limited to coarse location falls into the failure listener below.
        lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(lr);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // checkLocationSettings is asynchronous, so the outcome arrives later through the two
        // listeners registered on the returned task.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(UnityPlayer.currentActivity)
                .checkLocationSettings(locationSettingsRequest);
        // Both listeners are scoped to the activity, so they are dropped if the activity stops
        // before the task completes.
        task.addOnSuccessListener(UnityPlayer.currentActivity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                //HIGH_ACCURACY Location
                Log.d(TAG, "!!! HIGH_ACCURACY Location services");
            }
        });
        task.addOnFailureListener(UnityPlayer.currentActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "!!! LOW_ACCURACY Location services");
                // LOW Accuracy
                try {
                    // Only a resolvable failure can open the system dialog. Any other failure,
                    // such as an unavailable settings API, is just printed.
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        if(resolvable != null) {
                            resolvable.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_CHECK_SETTINGS);
                        }
                    } else {
                        e.printStackTrace();
                    }
                }  catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}

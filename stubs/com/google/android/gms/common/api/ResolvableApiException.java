/*
 * Plain stand-in for Play services' ResolvableApiException: a failure the user can fix through the
 * page its PendingIntent opens, started for a result on the given activity.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    public static final int RESOLUTION_REQUIRED = 6;
    private final PendingIntent resolution;

    public ResolvableApiException(PendingIntent resolution) {
        super(RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED");
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}

/* Plain stand-in for Google's User Messaging Platform (UMP consent): called members only. */
package com.google.android.ump;

import android.app.Activity;
import com.google.android.gms.ads.internal.util.client.zzf;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }
    public interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }
    public interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError error); }

    /** A test sets this to place the device in the EEA; a debug setting for this device's hashed id does the same. */
    public static boolean inEea;
    private PrivacyOptionsRequirementStatus status = PrivacyOptionsRequirementStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener failed) {
        ConsentDebugSettings debug = params.getConsentDebugSettings();
        boolean eea = inEea || (debug != null && debug.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA && debug.hashedIds.contains(zzf.zzz(activity)));
        status = eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        activity.runOnUiThread(ok::onConsentInfoUpdateSuccess);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() { return status; }
    public void reset() { status = PrivacyOptionsRequirementStatus.UNKNOWN; }
}

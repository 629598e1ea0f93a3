/* Plain stand-in for Google's User Messaging Platform (UMP consent): called members only. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation information;

    public interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError error); }

    public static ConsentInformation getConsentInformation(Context context) {
        if (information == null) information = new ConsentInformation();
        return information;
    }

    /** Shows the (blank) consent form when consent is required; the user consents and it closes. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        boolean required = getConsentInformation(activity).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(required ? null : new FormError(3, "Privacy options form is not required.")));
    }
}

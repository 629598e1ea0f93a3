/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean userConsent, doNotSell;
    public static void setHasUserConsent(boolean consent, Context context) { userConsent = consent; }
    public static boolean hasUserConsent(Context context) { return userConsent; }
    public static void setDoNotSell(boolean value, Context context) { doNotSell = value; }
    public static boolean isDoNotSell(Context context) { return doNotSell; }
}

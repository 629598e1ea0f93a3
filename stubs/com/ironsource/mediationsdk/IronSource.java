/* Plain stand-in for the IronSource SDK: keeps the consent, metadata and resumed state it is given; called members only. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public static Boolean consent;
    public static boolean resumed;
    public static final Map<String, String> metaData = new HashMap<>();
    public static void setConsent(boolean value) { consent = value; }
    public static void setMetaData(String key, String value) { metaData.put(key, value); }
    public static void onResume(Activity activity) { resumed = true; }
    public static void onPause(Activity activity) { resumed = false; }
}

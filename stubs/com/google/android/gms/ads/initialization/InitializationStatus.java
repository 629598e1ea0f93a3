/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() { return Collections.emptyMap(); }
}

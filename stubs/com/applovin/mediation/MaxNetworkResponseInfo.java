/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }
    interface MediatedNetwork { String getName(); String getAdapterClassName(); String getAdapterVersion(); String getSdkVersion(); }
    AdLoadState getAdLoadState();
    MediatedNetwork getMediatedNetwork();
    Bundle getCredentials();
    long getLatencyMillis();
    MaxError getError();
}

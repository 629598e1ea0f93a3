/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;
    public AdapterResponseInfo(String adapterClassName, AdError adError) { this.adapterClassName = adapterClassName; this.adError = adError; }
    public String getAdapterClassName() { return adapterClassName; }
    public long getLatencyMillis() { return 0; }
    public Bundle getCredentials() { return new Bundle(); }
    public AdError getAdError() { return adError; }
}

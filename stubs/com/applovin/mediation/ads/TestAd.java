/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.Collections;
import java.util.List;

/** The blank test ad the stand-in serves (revenue 0.001 USD), and its no-fill error. */
final class TestAd implements MaxAd, MaxAdWaterfallInfo, MaxNetworkResponseInfo, MaxNetworkResponseInfo.MediatedNetwork {
    private final String adUnitId;
    private final MaxAdFormat format;
    TestAd(String adUnitId, MaxAdFormat format) { this.adUnitId = adUnitId; this.format = format; }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static MaxError noFill() {
        return new MaxError() {
            public int getCode() { return 204; }
            public String getMessage() { return "No Fill"; }
            public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    static boolean fails() { return AppLovinSdk.noFill; }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    /**
     * Fixed at 320 by 50 for every format, whereas the SDK sizes an MREC 300 by 250.
     */
    public AppLovinSdkUtils.Size getSize() { return new AppLovinSdkUtils.Size(320, 50); }
    public String getNetworkName() { return "AppLovin"; }
    public String getCreativeId() { return "test-creative"; }
    public String getDspId() { return null; }
    public String getDspName() { return null; }
    /**
     * Fixed for every ad here; the SDK reports each served ad's own estimated revenue.
     */
    public double getRevenue() { return 0.001; }
    public String getRevenuePrecision() { return "estimated"; }
    public MaxAdWaterfallInfo getWaterfall() { return this; }
    public String getName() { return "AppLovin"; }
    public String getTestName() { return "test"; }
    public List<MaxNetworkResponseInfo> getNetworkResponses() { return Collections.singletonList(this); }
    public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
    public MediatedNetwork getMediatedNetwork() { return this; }
    public Bundle getCredentials() { return new Bundle(); }
    public long getLatencyMillis() { return 0; }
    public MaxError getError() { return null; }
    public String getAdapterClassName() { return "com.applovin.mediation.adapters.AppLovinMediationAdapter"; }
    public String getAdapterVersion() { return "0"; }
    public String getSdkVersion() { return "0"; }
}

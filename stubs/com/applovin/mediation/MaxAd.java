/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();
    MaxAdFormat getFormat();
    AppLovinSdkUtils.Size getSize();
    String getNetworkName();
    String getCreativeId();
    String getDspId();
    String getDspName();
    double getRevenue();
    String getRevenuePrecision();
    MaxAdWaterfallInfo getWaterfall();
}

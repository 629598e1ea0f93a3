/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

/** One rewarded ad per ad unit id, as the SDK keeps them. */
public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) { super(adUnitId, MaxAdFormat.REWARDED); }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) instances.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        return ad;
    }

    public void setListener(MaxRewardedAdListener l) { listener = l; }
}

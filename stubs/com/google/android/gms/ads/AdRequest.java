/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public final Map<Class<?>, Bundle> networkExtras;
    public final Map<String, String> customTargeting;

    private AdRequest(Builder b) { networkExtras = b.extras; customTargeting = b.targeting; }

    public boolean isTestDevice(Context context) {
        // The id checked here is the upper-case hex of the Android ID's String hashCode, unlike
        // the SDK, which uses its MD5 hash.
        return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(com.google.android.gms.ads.internal.util.client.zzf.zzz(context));
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private final Map<String, String> targeting = new HashMap<>();
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) { extras.put(adapter, bundle); return this; }
        public Builder addCustomTargeting(String key, String value) { targeting.put(key, value); return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}

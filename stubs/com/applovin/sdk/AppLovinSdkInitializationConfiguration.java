/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.sdk;

import android.content.Context;
import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    public final String sdkKey, mediationProvider;
    public final MaxSegmentCollection segments;

    private AppLovinSdkInitializationConfiguration(Builder b) { sdkKey = b.sdkKey; mediationProvider = b.provider; segments = b.segments; }
    /**
     * The context argument is ignored in this stub.
     */
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }

    public static class Builder {
        private final String sdkKey;
        private String provider;
        private MaxSegmentCollection segments;
        Builder(String sdkKey) { this.sdkKey = sdkKey; }
        public Builder setMediationProvider(String p) { provider = p; return this; }
        public Builder setSegmentCollection(MaxSegmentCollection s) { segments = s; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}

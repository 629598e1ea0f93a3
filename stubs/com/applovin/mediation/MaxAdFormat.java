/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

import android.content.Context;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER"), INTERSTITIAL = new MaxAdFormat("INTER"), REWARDED = new MaxAdFormat("REWARDED");
    private final String label;
    private MaxAdFormat(String label) { this.label = label; }
    public String getLabel() { return label; }
    /** The adaptive banner size for a width in dp: 50 dp high. */
    public AppLovinSdkUtils.Size getAdaptiveSize(int width, Context context) { return new AppLovinSdkUtils.Size(width, 50); }
    /** The adaptive banner size for the full screen width. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
        return getAdaptiveSize((int) (m.widthPixels / m.density), context);
    }
}

/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getWidthInPixels(Context c) { return width < 0 ? width : Math.round(width * c.getResources().getDisplayMetrics().density); }
    public int getHeightInPixels(Context c) { return height < 0 ? height : Math.round(height * c.getResources().getDisplayMetrics().density); }

    /** Anchored adaptive: the given width and a height of a sixth of it, 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context c, int width) { return new AdSize(width, Math.max(50, Math.min(90, width / 6))); }
    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context c, int width) { return getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, width); }
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context c, int width) { return getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, width); }
    @Override public String toString() { return width + "x" + height; }
}

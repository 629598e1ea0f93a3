/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String adUnitId;
    private final AdFormat adFormat;
    private final int bufferSize;

    PreloadConfiguration(Builder b) { adUnitId = b.adUnitId; adFormat = b.adFormat; bufferSize = b.bufferSize; }
    public String getAdUnitId() { return adUnitId; }
    public AdFormat getAdFormat() { return adFormat; }
    public int getBufferSize() { return bufferSize; }

    public static class Builder {
        private final String adUnitId;
        private final AdFormat adFormat;
        private int bufferSize = 1;
        public Builder(String adUnitId, AdFormat adFormat) { this.adUnitId = adUnitId; this.adFormat = adFormat; }
        public Builder setBufferSize(int size) { bufferSize = size; return this; }
        /**
         * The request is dropped in this stub, whereas the SDK keeps it for the preloaded ads.
         */
        public Builder setAdRequest(AdRequest request) { return this; }
        public PreloadConfiguration build() { return new PreloadConfiguration(this); }
    }
}

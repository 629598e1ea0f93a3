/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import java.util.HashMap;
import java.util.Map;

/** A banner: a blank grey view once loaded; a click on it reports a click. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    public final Map<String, String> extras = new HashMap<>();
    public boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> { if (listener != null) listener.onAdClicked(new TestAd(adUnitId, MaxAdFormat.BANNER)); });
    }

    public void setListener(MaxAdViewAdListener l) { listener = l; }
    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }
    /**
     * Extras are only stored here; the SDK applies the keys it knows.
     */
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    /**
     * Only sets the flag: this stub never reloads, while the SDK refreshes a banner on a timer
     * while auto-refresh is on.
     */
    public void startAutoRefresh() { autoRefresh = true; }
    public void stopAutoRefresh() { autoRefresh = false; }
    public void destroy() { listener = null; revenueListener = null; }

    public void loadAd() {
        TestAd.post(() -> {
            if (listener == null) return;
            if (TestAd.fails()) { listener.onAdLoadFailed(adUnitId, TestAd.noFill()); return; }
            TestAd ad = new TestAd(adUnitId, MaxAdFormat.BANNER);
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}

/*
 * Ad controller for interstitial ads that also takes the interstitial source data to show.
 */
package com.wellevex.crosspromotion.ad.interstitial.view;

import com.wellevex.crosspromotion.ad.AdController;
import com.wellevex.crosspromotion.bean.InterstitialAdSourceData;

public interface InterstitialAdView extends AdController {
    void setSourceData(InterstitialAdSourceData source);
}

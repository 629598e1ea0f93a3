package com.wellevex.crosspromotion.ad;

import android.app.Activity;

import com.wellevex.crosspromotion.listener.AdListener;

/**
 * Common ad contract; InterstitialAdView extends it with source data.
 */
public interface AdController {


    void load2(Activity activity);

    void show2(Activity activity);

    boolean isReady();

    void release();

    void setAdListener(AdListener adListener);


}

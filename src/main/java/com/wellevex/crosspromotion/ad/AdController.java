/*
 * Contract for an ad: forwarding activity pause and resume, showing it, reporting whether it is
 * visible, and taking a listener.
 */
package com.wellevex.crosspromotion.ad;

import android.app.Activity;

import com.wellevex.crosspromotion.listener.AdListener;

public interface AdController {


    void pause(Activity activity);

    void resume(Activity activity);

    boolean isAdShowing();

    void showAd();

    void setAdListener(AdListener adListener);


}

/* Plain stand-in for the Google Mobile Ads SDK (AdMob) mediation API: called members only. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd { void showAd(Context context); }

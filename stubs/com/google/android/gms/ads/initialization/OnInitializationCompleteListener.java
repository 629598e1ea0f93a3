/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener { void onInitializationComplete(InitializationStatus status); }

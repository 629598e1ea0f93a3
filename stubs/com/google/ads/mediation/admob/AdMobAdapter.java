/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.ads.mediation.admob;

/** The key class of the AdMob network extras (e.g. "npa"). */
public class AdMobAdapter {
}

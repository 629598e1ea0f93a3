/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;
    public LoadAdError(int code, String message, String domain, ResponseInfo info) { super(code, message, domain); responseInfo = info; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
}

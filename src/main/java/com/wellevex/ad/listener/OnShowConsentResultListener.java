package com.wellevex.ad.listener;

/**
 * show easy gdpr consent result listener
 */
public interface OnShowConsentResultListener {
    /**
     * Easy Gdpr consent completed callback
     *
     * @param consentResult gdpr consent result
     * @param code          error code
     * @param msg           error message
     */
    void onCompleted(Boolean consentResult, int code, String msg);
}

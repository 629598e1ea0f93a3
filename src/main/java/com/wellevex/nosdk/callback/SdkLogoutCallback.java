/*
 * Data-free callback that signals the user has logged out.
 */
package com.wellevex.nosdk.callback;

public interface SdkLogoutCallback {
    void onLogout();
}

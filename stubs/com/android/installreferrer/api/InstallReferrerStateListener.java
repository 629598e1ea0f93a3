/* Plain stand-in for the install referrer's state listener (see InstallReferrerClient). */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

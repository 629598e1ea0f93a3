/*
 * Single callback signalling an account switch, carrying the int target passed as switchTo.
 */
package com.wellevex.nosdk.callback;

public interface OnSwitchAccountListener {
    void onSwitchAccount(int switchTo);
}

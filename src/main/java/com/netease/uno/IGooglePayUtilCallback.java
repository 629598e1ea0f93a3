/*
 * Receives billing results as strings: purchase JSON, failure JSON, mask state and prices.
 */
package com.netease.uno;

public interface IGooglePayUtilCallback {
    public void OnGoolePaySucc(String data);
    public void OnPaymentFail(String data);
    public void OnNotifyChangeMaskState(String isShowMask);
    public void OnQueryInventoryDetail(String data);
}

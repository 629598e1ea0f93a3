/*
 * Status codes for an ad unit's load state, plus a lookup by unit id.
 */
package com.wellevex.ad.listener;

public interface IAdLoadedStatus {
    int AD_LOADED_SUCCESS = 1;
    int AD_LOADED_FAILURE = 2;
    int AD_LOADING = 3;

    int getAdLoadedStatus(String adUnitId);
}

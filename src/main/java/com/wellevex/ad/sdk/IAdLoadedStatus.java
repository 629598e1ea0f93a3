/*
 * Defines three integer ad load-state codes and a lookup of the state for an ad unit ID.
 */
package com.wellevex.ad.sdk;

/**
 * 广告的各个加载状态信息
 */
public interface IAdLoadedStatus {

    /*加载成功标识*/
    int AD_LOADED_SUCCESS = 1;

    /*加载失败标识*/
    int AD_LOADED_FAILURE = 2;

    /*正在加载标识*/
    int AD_LOADING = 3;

    int getAdLoadedStatus(String adUnitId);

}

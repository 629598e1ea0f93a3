/*
 * Callback taking one integer code; AdTracker.preload hands it on with the placement ID.
 */
package com.netease.leihuo.tracker;

/**
 * 广告预加载结果的回调接口
 */
public interface PreloadCallback {

    void callback(int code);
}

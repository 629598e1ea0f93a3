/*
 * Callback taking one integer code; AdTracker.init accepts it as optional.
 */
package com.netease.leihuo.tracker;

/**
 * SDK 初始化结果的回调接口
 */
public interface InitializeListener {

    void callback(int code);
}

package com.netease.leihuo.tracker;

/**
 * 广告加载结果的回调接口
 */
public interface TrackerCallback {

    /**
     * 广告展示完毕
     */
    void onCompleted();

    /**
     * 广告关闭
     */
    void onClosed();

    /**
     * 请求广告成功
     */
    void onRequestSuccess();

    /**
     * 展示广告成功
     */
    void onShowSuccess();

    /**
     * 广告被点击。
     */
    void onAdClicked();

    /**
     * 广告加载失败
     *
     * @param msg 失败信息
     */
    void loadFailed(String msg);
}

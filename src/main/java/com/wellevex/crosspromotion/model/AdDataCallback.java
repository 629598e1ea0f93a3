package com.wellevex.crosspromotion.model;

import com.wellevex.crosspromotion.bean.BaseAdSourceData;

/**
 * 广告数据接口
 */
public interface  AdDataCallback {

    /**
     * 广告请求成功
     *
     * @param data 最终广告数据结果
     */
    void onSuccess(BaseAdSourceData data);

    /**
     * 广告请求失败
     *
     * @param errorCode 错误码
     */
    void onError(int source, int errorCode, String reason);
}

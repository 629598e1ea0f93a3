/*
 * Contract for sending a JSON log to the URL registered for its tag, with the result reported
 * through a callback that carries the tag and file path.
 */
package com.wellevex.bi.core.manager;

import java.util.Map;

/**
 * BIUploadManager
 */
public interface BIUploadManager {
    void initTagUrlMap(Map<String, String> tagUrlMap);

    void addTagUrl(String tag, String url);

    /**
     * @return 方法执行结果，如果true，那么可以等待结果回调。如果false，那么需要在外部处理upload log丢失的问题。
     */
    boolean uploadLog(String tag, String logFilePath, String json, OnUploadCallback uploadCallback);

    interface OnUploadCallback {

        void onSuccess(String tag, String logFilePath);

        void onFailure(int error, String reason, String tag, String logFilePath);

    }

}

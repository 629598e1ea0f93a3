/*
 * Keeps a tag-to-URL map and posts a JSON log to its tag's URL through BIHttpUtils. The HTTP
 * result is passed on to the caller's callback together with the tag and file path.
 */
package com.wellevex.bi.core.manager.impl;

import android.text.TextUtils;

import com.wellevex.bi.core.manager.BIUploadManager;
import com.wellevex.bi.core.utils.BIHttpUtils;
import com.wellevex.bi.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * BIUploadManagerImpl
 */
public class BIUploadManagerImpl implements BIUploadManager {

    private final Map<String, String> mTagUrlMap = new HashMap<>();

    @Override
    public void initTagUrlMap(Map<String, String> tagUrlMap) {
        // Null or empty input leaves the map unchanged. Otherwise entries are merged into the
        // existing ones, and a repeated key takes the new URL.
        if (tagUrlMap == null || tagUrlMap.isEmpty()) {
            return;
        }
        this.mTagUrlMap.putAll(tagUrlMap);
    }

    @Override
    public void addTagUrl(String tag, String url) {
        this.mTagUrlMap.put(tag, url);
    }

    @Override
    public boolean uploadLog(String tag, String logFilePath, String jsonLog, OnUploadCallback callback) {
        // Returns false without calling the callback when the tag has no URL or the log is empty,
        // so the caller must deal with that file itself.
        String url = mTagUrlMap.get(tag);
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("Upload log url is null!");
            return false;
        }
        if (TextUtils.isEmpty(jsonLog)) {
            LogUtils.d("Upload JsonLog is null!");
            return false;
        }
        BIHttpUtils.request(url, jsonLog, new BIHttpUtils.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(tag, logFilePath);
            }

            @Override
            public void onFailed(int error, String reason) {
                callback.onFailure(error, reason, tag, logFilePath);
            }
        });
        return true;
    }
}

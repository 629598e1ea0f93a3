/*
 * Holds a tag and a log file path. Equality and hashing use only the path, so two beans that
 * differ only in tag count as the same entry.
 */
package com.wellevex.bi.core.bean;

import android.text.TextUtils;

/**
 * Upload bean
 */
public class UploadBean {

    private final String tag;
    private final String logFilePath;

    public UploadBean(String tag, String logFilePath) {
        this.tag = tag;
        this.logFilePath = logFilePath;
    }

    public String getTag() {
        return tag;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    @Override
    public boolean equals(Object o) {
        // Two null paths count as equal, which matches the zero hash that hashCode gives for a
        // null path.
        return o instanceof UploadBean && TextUtils.equals(logFilePath, ((UploadBean) o).getLogFilePath());
    }

    @Override
    public int hashCode() {
        return logFilePath == null ? 0 : logFilePath.hashCode();
    }
}

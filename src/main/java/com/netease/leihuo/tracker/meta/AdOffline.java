/*
 * Record of one offline-cached ad: its placement ID, local file path, source URL, raw text,
 * creation time and numeric id, each with a plain getter and setter.
 */
package com.netease.leihuo.tracker.meta;

/**
 * Ad data cached offline.
 */
public class AdOffline {

    private String placementId;
    private String filePath;
    private String url;
    private String raw;
    /**
     * createTime and id are primitives and read 0 until set, while the string fields read null.
     */
    private long createTime;
    private int id;

    public long getCreateTime() {
        return createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRaw() {
        return raw;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

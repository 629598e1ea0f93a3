/*
 * Data holder that fastjson fills from a word-list update response. Each @JSONField name binds a
 * JSON key, so renaming a Java field keeps the JSON contract, while changing a name attribute
 * breaks it.
 */
package com.wellevex.wordfilter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

public class WordsResponseBean {

    /**
     * 是否需要全量更新
     */
    @JSONField(name = "is_full_update")
    private boolean isFullUpdate;

    /**
     * 全量更新词库地址
     */
    @JSONField(name = "lib_url")
    private String libUrl;

    /**
     * 最新词库版本号
     */
    @JSONField(name = "latest_version")
    private int latestVersion;

    /**
     * 增量更新要新增的词语
     */
    @JSONField(name = "add")
    private String[] add;

    /**
     * 增量更新要删除的词语
     */
    @JSONField(name = "delete")
    private String[] delete;

    /**
     * Returns the stored array itself, or null if add was never set, so callers should check
     * before iterating.
     */
    public String[] getAdd() {
        return add;
    }

    public String[] getDelete() {
        return delete;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public String getLibUrl() {
        return libUrl;
    }

    public boolean isFullUpdate() {
        return isFullUpdate;
    }

    public void setAdd(String[] add) {
        this.add = add;
    }

    public void setDelete(String[] delete) {
        this.delete = delete;
    }

    public void setFullUpdate(boolean fullUpdate) {
        isFullUpdate = fullUpdate;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setLibUrl(String libUrl) {
        this.libUrl = libUrl;
    }

    /**
     * Arrays.toString prints array contents, or "null" for an unset array, rather than array
     * identities.
     */
    @Override
    public String toString() {
        return "WordResponseBean{" +
                "isFullUpdate=" + isFullUpdate +
                ", libUrl='" + libUrl + '\'' +
                ", latestVersion=" + latestVersion +
                ", add=" + Arrays.toString(add) +
                ", delete=" + Arrays.toString(delete) +
                '}';
    }
}

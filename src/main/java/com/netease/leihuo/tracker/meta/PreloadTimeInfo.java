/*
 * Holder for timing figures from one ad preload, kept as a start time and a consume time for each
 * of three assets: the icon, the material and the end image. It also keeps the request ID and the
 * Ad object the figures belong to. It has no logic: each setter stores the value as given and each
 * getter reads it back.
 */
package com.netease.leihuo.tracker.meta;

import com.netease.leihuo.tracker.view.Ad;

public class PreloadTimeInfo {

    /**
     * Each start field pairs with the consume field for the same asset. All six are longs that
     * read 0 until set, and no unit is enforced here.
     */
    private long iconStartTime;
    private long iconConsumeTime;
    private long materialStartTime;
    private long materialConsumeTime;
    private long endImageStartTime;
    private long endImageConsumeTime;
    private String requestId;
    private Ad ad;

    public Ad getAd() {
        return ad;
    }

    public long getEndImageConsumeTime() {
        return endImageConsumeTime;
    }

    public long getEndImageStartTime() {
        return endImageStartTime;
    }

    public long getIconConsumeTime() {
        return iconConsumeTime;
    }

    public long getIconStartTime() {
        return iconStartTime;
    }

    public long getMaterialConsumeTime() {
        return materialConsumeTime;
    }

    public long getMaterialStartTime() {
        return materialStartTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setEndImageConsumeTime(long endImageConsumeTime) {
        this.endImageConsumeTime = endImageConsumeTime;
    }

    public void setEndImageStartTime(long endImageStartTime) {
        this.endImageStartTime = endImageStartTime;
    }

    public void setIconConsumeTime(long iconConsumeTime) {
        this.iconConsumeTime = iconConsumeTime;
    }

    public void setIconStartTime(long iconStartTime) {
        this.iconStartTime = iconStartTime;
    }

    public void setMaterialConsumeTime(long materialConsumeTime) {
        this.materialConsumeTime = materialConsumeTime;
    }

    public void setMaterialStartTime(long materialStartTime) {
        this.materialStartTime = materialStartTime;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

/*
 * A mutable record of one ad unit's load details: its unit id, the mediation adapter class name,
 * the adapter response info, a reissue flag, a real placement id, a micros value, a response id, a
 * preloading flag, DSP info and a creative id. Each constructor delegates to the next shorter one,
 * so every instance passes through the one-argument constructor first. Fields filled in later,
 * such as valueMicros, creativeId and dspInfo, are set only through setters.
 */
package com.wellevex.ad.bean;

public class AdData {
    private String adUnitId;
    private String mediationAdapterClassName;
    /**
     * Defaults to an empty string, not null, so the getter returns "" unless a constructor or
     * setter passes null.
     */
    private String currentAdapterResponseInfo = "";
    private boolean sdkReissueEvent;
    private String realPlacementId; // 对于中介广告，真实ad unit id
    /**
     * -1 marks a value that has not been set yet; the setter accepts any long without checking it.
     */
    private long valueMicros = -1;
    private String responseId; //可能为null
    private boolean isPreloading = false;
    private String dspInfo;
    private String creativeId;


    /**
     * Every other constructor ends up here, so realPlacementId always starts equal to adUnitId
     * until setRealPlacementId replaces it.
     */
    public AdData(String adUnitId) {
        this.adUnitId = adUnitId;
        this.realPlacementId = adUnitId;
    }

    public AdData(String adUnitId, String mediationAdapterClassName) {
        this(adUnitId);
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public AdData(String adUnitId, String mediationAdapterClassName, String currentAdapterResponseInfo) {
        this(adUnitId, mediationAdapterClassName);
        this.currentAdapterResponseInfo = currentAdapterResponseInfo;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException.
     * A call with a literal null as the fourth argument does not compile, because both this
     * overload and the String one match it.
     */
    public AdData(String adUnitId, String mediationAdapterClassName, String currentAdapterResponseInfo, Boolean sdkReissueEvent) {
        this(adUnitId, mediationAdapterClassName, currentAdapterResponseInfo);
        this.sdkReissueEvent = sdkReissueEvent;
    }

    /**
     * The only constructor that sets responseId; the other constructors leave it null.
     */
    public AdData(String adUnitId, String mediationAdapterClassName, String currentAdapterResponseInfo, String responseId) {
        this(adUnitId, mediationAdapterClassName, currentAdapterResponseInfo);
        this.responseId = responseId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Changes only adUnitId; realPlacementId keeps the value it copied at construction.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public void setMediationAdapterClassName(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public boolean isSdkReissueEvent() {
        return sdkReissueEvent;
    }

    public void setSdkReissueEvent(boolean sdkReissueEvent) {
        this.sdkReissueEvent = sdkReissueEvent;
    }

    public String getCurrentAdapterResponseInfo() {
        return currentAdapterResponseInfo;
    }

    public void setCurrentAdapterResponseInfo(String currentAdapterResponseInfo) {
        this.currentAdapterResponseInfo = currentAdapterResponseInfo;
    }

    public String getRealPlacementId() {
        return realPlacementId;
    }

    public void setRealPlacementId(String realPlacementId) {
        this.realPlacementId = realPlacementId;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public void setValueMicros(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public boolean isPreloading() {
        return isPreloading;
    }

    public void setPreloading(boolean preloading) {
        isPreloading = preloading;
    }

    public String getDspInfo() {
        return dspInfo;
    }

    public void setDspInfo(String dspInfo) {
        this.dspInfo = dspInfo;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /**
     * String fields are wrapped in quotes, so a null field prints as 'null' and an empty one
     * prints as ''.
     */
    @Override
    public String toString() {
        return "AdData{" +
                "adUnitId='" + adUnitId + '\'' +
                ", mediationAdapterClassName='" + mediationAdapterClassName + '\'' +
                ", currentAdapterResponseInfo='" + currentAdapterResponseInfo + '\'' +
                ", sdkReissueEvent=" + sdkReissueEvent +
                ", realPlacementId='" + realPlacementId + '\'' +
                ", valueMicros=" + valueMicros +
                ", responseId='" + responseId + '\'' +
                ", isPreloading=" + isPreloading +
                ", dspInfo='" + dspInfo + '\'' +
                ", creativeId='" + creativeId + '\'' +
                '}';
    }
}

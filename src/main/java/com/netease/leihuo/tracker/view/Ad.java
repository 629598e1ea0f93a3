/*
 * Copies one ad JSON object into fields at construction, which are then read back through getters.
 * Missing string keys become null, missing numbers 0, and material_txt becomes a String array only
 * when the key holds an array. The class is Serializable with a fixed serialVersionUID.
 */
package com.netease.leihuo.tracker.view;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An ad of the tracker's server, read from its JSON. screenType 1 is landscape; adType 1 is a reward
 * video, 2 a screen video, any other value an image. materialTxt holds the app name and its
 * description.
 */
public class Ad implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private int screenType;
    private int adType;
    private String adId;
    private String adSeriesId;
    private String adChargeMode;
    private String adBid;
    private String adAppId;
    private String adCreativeId;
    private String[] materialTxt;
    private String materialUrl;
    private String landingPageUrl;
    private String videoEndImageUrl;
    private String adAppIcon;
    private String adStrategyVersion;
    private String dtls;

    public Ad(JSONObject json) {
        // optInt gives 0 when the key is missing or not a number. So an ad without screen_type
        // counts as not landscape, and one without ad_type as an image.
        screenType = json.optInt("screen_type");
        adType = json.optInt("ad_type");
        // The null fallback makes a missing key come out as null rather than an empty string.
        // b.adParams then puts that null into the event map as it is.
        adId = json.optString("ad_id", null);
        adSeriesId = json.optString("ad_series_id", null);
        adChargeMode = json.optString("ad_charge_mode", null);
        adBid = json.optString("ad_bid", null);
        adAppId = json.optString("ad_app_id", null);
        adCreativeId = json.optString("ad_creative_id", null);
        materialUrl = json.optString("material_url", null);
        landingPageUrl = json.optString("landing_page_url", null);
        videoEndImageUrl = json.optString("video_end_image_url", null);
        adAppIcon = json.optString("ad_app_icon", null);
        adStrategyVersion = json.optString("ad_strategy_version", null);
        dtls = json.optString("dtls", null);
        // Without the array, materialTxt stays null. Each element is read with optString, so a
        // number becomes its text.
        JSONArray txt = json.optJSONArray("material_txt");
        if (txt != null) {
            materialTxt = new String[txt.length()];
            for (int i = 0; i < materialTxt.length; i++) {
                materialTxt[i] = txt.optString(i);
            }
        }
    }

    public int getScreenType() {
        return screenType;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdSeriesId() {
        return adSeriesId;
    }

    public String getAdChargeMode() {
        return adChargeMode;
    }

    public String getAdBid() {
        return adBid;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    /**
     * Returns the internal array itself, so a caller's change shows up in this ad.
     */
    public String[] getMaterialTxt() {
        return materialTxt;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getVideoEndImageUrl() {
        return videoEndImageUrl;
    }

    public String getAdAppIcon() {
        return adAppIcon;
    }

    public String getAdStrategyVersion() {
        return adStrategyVersion;
    }

    public String getDtls() {
        return dtls;
    }
}

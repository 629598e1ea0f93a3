/*
 * A mutable set of init settings: a content rating that defaults to "MA", a region that defaults
 * to REGION_EEA and an app key that defaults to "". Two derived checks read the rating and the
 * region.
 */
package com.wellevex.ad.bean;

public class InitParams {
    private String maxAdContentRating = MAX_AD_CONTENT_RATING_MA;
    private int region = REGION_EEA;
    private String appKey = "";

    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    public static final int REGION_EEA = 0;
    public static final int REGION_US = 1;

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public void setMaxAdContentRating(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    /**
     * True only for G, PG or T, ignoring case; for example, "pg" gives true, while "MA", null or
     * any other string gives false.
     */
    public boolean isUnderAge() {
        return MAX_AD_CONTENT_RATING_G.equalsIgnoreCase(maxAdContentRating) || MAX_AD_CONTENT_RATING_PG.
                equalsIgnoreCase(maxAdContentRating) || MAX_AD_CONTENT_RATING_T.equalsIgnoreCase(maxAdContentRating);
    }

    /**
     * Only 0 (REGION_EEA) counts; REGION_US or any other int gives false.
     */
    public boolean isGDPRRegion() {
        return region == REGION_EEA;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}

/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad request settings that a Builder collects; toBuilder copies them into a new Builder,
 * and setTestDeviceIds stores its own copy of the list it is given.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1, TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1, TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    private final String maxAdContentRating;
    private final int childDirected, underAge;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder b) {
        maxAdContentRating = b.maxAdContentRating; childDirected = b.childDirected; underAge = b.underAge; testDeviceIds = b.testDeviceIds;
    }

    public String getMaxAdContentRating() { return maxAdContentRating; }
    public int getTagForChildDirectedTreatment() { return childDirected; }
    public int getTagForUnderAgeOfConsent() { return underAge; }
    public List<String> getTestDeviceIds() { return testDeviceIds; }
    public Builder toBuilder() { return new Builder().setMaxAdContentRating(maxAdContentRating).setTagForChildDirectedTreatment(childDirected).setTagForUnderAgeOfConsent(underAge).setTestDeviceIds(testDeviceIds); }

    public static class Builder {
        private String maxAdContentRating = "";
        private int childDirected = -1, underAge = -1;
        private List<String> testDeviceIds = new ArrayList<>();
        public Builder setMaxAdContentRating(String r) { maxAdContentRating = r; return this; }
        public Builder setTagForChildDirectedTreatment(int t) { childDirected = t; return this; }
        public Builder setTagForUnderAgeOfConsent(int t) { underAge = t; return this; }
        public Builder setTestDeviceIds(List<String> ids) { testDeviceIds = new ArrayList<>(ids); return this; }
        public RequestConfiguration build() { return new RequestConfiguration(this); }
    }
}

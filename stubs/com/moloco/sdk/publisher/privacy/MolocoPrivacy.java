/* Plain stand-in for the Moloco SDK's privacy settings: keeps the last settings; called members only. */
package com.moloco.sdk.publisher.privacy;

public class MolocoPrivacy {
    public static PrivacySettings settings;
    public static void setPrivacy(PrivacySettings s) { settings = s; }

    public static class PrivacySettings {
        public final Boolean isUserConsent, isAgeRestrictedUser, isDoNotSell;
        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
            this.isUserConsent = isUserConsent; this.isAgeRestrictedUser = isAgeRestrictedUser; this.isDoNotSell = isDoNotSell;
        }
    }
}

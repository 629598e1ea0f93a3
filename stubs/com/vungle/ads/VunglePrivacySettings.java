/* Plain stand-in for the Vungle (Liftoff) SDK's privacy settings: keeps what it is given; called members only. */
package com.vungle.ads;

public class VunglePrivacySettings {
    public static Boolean gdpr, ccpa, coppa;
    public static String gdprMessageVersion;
    public static void setGDPRStatus(boolean optIn, String messageVersion) { gdpr = optIn; gdprMessageVersion = messageVersion; }
    public static void setCCPAStatus(boolean optIn) { ccpa = optIn; }
    public static void setCOPPAStatus(boolean isUserCoppa) { coppa = isUserCoppa; }
}

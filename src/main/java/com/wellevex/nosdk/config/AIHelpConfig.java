/*
 * Holds the app key, domain and app id passed at construction. The fields are private with getters
 * only, so the values are fixed after creation, and toString prints all three, app key included.
 */
package com.wellevex.nosdk.config;

public class AIHelpConfig {
    private String appKey;
    private String domain;
    private String appId;

    public AIHelpConfig(String appKey, String domain, String appId) {
        this.appKey = appKey;
        this.domain = domain;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AIHelpConfig{" +
                "appKey='" + appKey + '\'' +
                ", domain='" + domain + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}

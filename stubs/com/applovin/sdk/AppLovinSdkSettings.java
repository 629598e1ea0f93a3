/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled, verbose;
    private String userIdentifier;
    public boolean isCreativeDebuggerEnabled() { return creativeDebuggerEnabled; }
    public void setCreativeDebuggerEnabled(boolean e) { creativeDebuggerEnabled = e; }
    public boolean getVerboseLogging() { return verbose; }
    public void setVerboseLogging(boolean e) { verbose = e; }
    public String getUserIdentifier() { return userIdentifier; }
    public void setUserIdentifier(String id) { userIdentifier = id; }
}

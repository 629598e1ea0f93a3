/* Plain stand-in for Google's User Messaging Platform (UMP consent): called members only. */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings debugSettings;
    private final boolean underAge;

    ConsentRequestParameters(Builder b) { debugSettings = b.debugSettings; underAge = b.underAge; }
    public ConsentDebugSettings getConsentDebugSettings() { return debugSettings; }
    public boolean isTagForUnderAgeOfConsent() { return underAge; }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        private boolean underAge;
        public Builder setConsentDebugSettings(ConsentDebugSettings s) { debugSettings = s; return this; }
        public Builder setTagForUnderAgeOfConsent(boolean u) { underAge = u; return this; }
        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}

/* Plain stand-in for Google's User Messaging Platform (UMP consent): called members only. */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings debugSettings;

    ConsentRequestParameters(Builder b) { debugSettings = b.debugSettings; }
    public ConsentDebugSettings getConsentDebugSettings() { return debugSettings; }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        public Builder setConsentDebugSettings(ConsentDebugSettings s) { debugSettings = s; return this; }
        /**
         * Drops the flag, which real UMP keeps for the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean u) { return this; }
        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}

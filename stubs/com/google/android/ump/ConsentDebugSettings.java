/* Plain stand-in for Google's User Messaging Platform (UMP consent): called members only. */
package com.google.android.ump;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    public enum DebugGeography { DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA }
    final DebugGeography geography;
    final List<String> hashedIds;

    ConsentDebugSettings(Builder b) { geography = b.geography; hashedIds = b.hashedIds; }

    public static class Builder {
        private DebugGeography geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> hashedIds = new ArrayList<>();
        public Builder(Context context) { }
        public Builder setDebugGeography(DebugGeography g) { geography = g; return this; }
        public Builder addTestDeviceHashedId(String id) { hashedIds.add(id); return this; }
        public ConsentDebugSettings build() { return new ConsentDebugSettings(this); }
    }
}

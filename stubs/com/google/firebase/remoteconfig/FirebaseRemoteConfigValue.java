/* Plain stand-in for Firebase Remote Config's value (see FirebaseRemoteConfig): a missing value reads as the static default. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public long asLong() {
        // Bad text throws a bare NumberFormatException; Firebase throws an
        // IllegalArgumentException naming the value.
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    public double asDouble() {
        return value == null ? 0.0 : Double.parseDouble(value.trim());
    }

    public boolean asBoolean() {
        if (value == null) return false;
        String v = value.trim().toLowerCase();
        if (v.matches("1|true|t|yes|y|on")) return true;
        if (v.matches("0|false|f|no|n|off|")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }
}

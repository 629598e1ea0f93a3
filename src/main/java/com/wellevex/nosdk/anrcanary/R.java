package com.wellevex.nosdk.anrcanary;

/**
 * R placeholder.
 */
public final class R {

    /**
     * Private constructor for utility class.
     */
    private R() {
    }
}

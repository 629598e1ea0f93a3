package com.wellevex.ad.platform.admob;

/**
 * Admob Resources
 */
public final class R {
    private R() {
    }
}

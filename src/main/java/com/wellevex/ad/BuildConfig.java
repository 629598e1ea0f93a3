package com.wellevex.ad;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.wellevex.ad";
    public static final String VERSION_NAME = "2.8.1";
}

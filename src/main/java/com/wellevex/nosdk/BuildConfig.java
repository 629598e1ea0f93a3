package com.wellevex.nosdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.wellevex.nosdk";
    public static final String BUILD_TYPE = "release";
    public static final String SNAPCHAT_VERSION = "2.1.0";
    public static final String AF_VERSION = "6.13.0";
    public static final String AI_HELP_VERSION = "3.4.11";
    public static final String FB_VERSION = "16.2.0";
    public static final String FIREBASE_VERSION = "33.11.0";
    public static final String GOOGLE_VERSION = "19.2.0";
    public static final int VERSION_CODE = 108;
    public static final String VERSION_NAME = "1.24.0";
}

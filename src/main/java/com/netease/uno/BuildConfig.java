package com.netease.uno;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.wellevex.wordfilter;

public final class R {
    private R() {
    }
}

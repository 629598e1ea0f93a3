package com.wellevex.iabtcf;

public final class R {
    private R() {
    }
}

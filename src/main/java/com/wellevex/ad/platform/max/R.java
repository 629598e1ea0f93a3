package com.wellevex.ad.platform.max;

public final class R {
    private R(){

    }
}

package com.wellevex.bi;

public final class R {
    private R(){

    }
}

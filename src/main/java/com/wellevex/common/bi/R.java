package com.wellevex.common.bi;

public final class R {
    private R() {}
}

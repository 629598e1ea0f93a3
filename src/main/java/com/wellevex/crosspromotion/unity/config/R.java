package com.wellevex.crosspromotion.unity.config;

/**
 * 定义CPS Unity接入层的R类
 */
public final class R {
    private R() {
    }
}

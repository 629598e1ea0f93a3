/*
 * Payment methods with fixed int codes, AliPay 1 and WeChatPay 2, read through getType.
 */
package com.netease.leihuo.tracker.constants;

public enum PayType {

    AliPay(1),

    WeChatPay(2);

    private int type;

    PayType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}

/*
 * Currency codes whose enum names AdTracker.pay sends as text. The int overload maps 0 to 4 onto
 * declaration order.
 */
package com.netease.leihuo.tracker.constants;

/**
 * Currency unit constants.
 */
public enum CurrencyUnit {

    /**
     * RMB
     */
    CNY,

    /**
     * HK dollar
     */
    HKD,

    /**
     * TWD dollar
     */
    TWD,

    /**
     * USD
     */
    USD,

    /**
     * EUR
     */
    EUR;

    /**
     * Any index outside 0 to 4 falls back to CNY, so valueOf(3) gives USD while valueOf(7) or
     * valueOf(-1) gives CNY.
     */
    public static CurrencyUnit valueOf(int index) {
        switch (index) {
            case 0:
                return CNY;
            case 1:
                return HKD;
            case 2:
                return TWD;
            case 3:
                return USD;
            case 4:
                return EUR;
            default:
                return CNY;
        }
    }
}

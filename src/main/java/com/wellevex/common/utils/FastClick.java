/*
 * Calls under 800 ms after the previous call count as fast clicks; every call, fast or not, resets
 * the stored time.
 */
package com.wellevex.common.utils;

public class FastClick {
    // 两次点击按钮的最小间隔
    private static final int MIN_CLICK_DELAY_TIME = 800;
    private static long lastClickTime;

    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }
}

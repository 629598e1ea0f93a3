/*
 * Detects whether the screen has a display cutout and how many pixels content should keep clear of
 * it. From API 28 it reads the cutout from the decor view's root window insets. On older versions
 * it dispatches on the device manufacturer to per-vendor probes that use reflection or system
 * features. For a detected cutout on those versions, it uses the status bar height as the inset.
 * Probe failures turn into false or 0.
 */
package com.wellevex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * 判断屏幕是否为“刘海屏”或者获取Notch安全高度
 */
public class NotchUtils {

    /**
     * Needs a window attached to the display. Before attachment getRootWindowInsets returns null,
     * and the resulting exception is caught and reported as no notch.
     */
    public static boolean hasNotchInScreen(Activity activity) {
        if (activity == null){
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// api>=28
            try {
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    return true;
                }
                return false;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }

        } else {// api<28
            return hasNotchInScreenUnderAndroidP(activity);
        }
    }

    /**
     * Manufacturer matching ignores case. An empty name, or any manufacturer outside the four
     * handled ones, counts as having no notch.
     */
    public static boolean hasNotchInScreenUnderAndroidP(Context context) {
        String manufacturer = Build.MANUFACTURER;
        LogUtils.d("MANUFACTURER = " + manufacturer);
        if(TextUtils.isEmpty(manufacturer)) {
            return false;
        }else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(context);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(context);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(context);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(context);
        } else {
            return false;
        }
    }

    /**
     * Notch区域、安全区域（曲面屏）高度
     */
    public static int getNotchSafeInset(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// api>=28
            try {
                DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    // 根据旋转角度，获取安全距离
                    int rotation = window.getWindowManager().getDefaultDisplay().getRotation();
                    // The safe inset is taken from the edge the cutout faces for the current
                    // rotation. Any rotation value not listed falls back to the top inset.
                    switch (rotation) {
                        case Surface.ROTATION_0:// 竖屏
                            return displayCutout.getSafeInsetTop();
                        case Surface.ROTATION_90:// 横屏
                            return displayCutout.getSafeInsetLeft();
                        case Surface.ROTATION_180:// 竖屏，上下互换 Y轴对称
                            return displayCutout.getSafeInsetBottom();
                        case Surface.ROTATION_270:// 横屏
                            return displayCutout.getSafeInsetRight();
                    }
                    return displayCutout.getSafeInsetTop();
                }
                return 0;
            }catch (Exception e){
                e.printStackTrace();
                return 0;
            }

        } else {// api<28
            // Before API 28 the real cutout size is not read; a detected notch is assumed to be as
            // tall as the status bar.
            if (hasNotchInScreenUnderAndroidP(context)) {
                return DeviceUtils.getStatusBarHeight(context);
            }
            return 0;
        }
    }

    /**
     * Uses the activity's own window. A null activity throws here, unlike hasNotchInScreen, which
     * returns false.
     */
    public static int getNotchSafeInset(Activity activity) {
        return getNotchSafeInset(activity, activity.getWindow());
    }

    /**
     * Calls a hidden framework method by reflection. A missing class or method leaves the result
     * false.
     */
    private static boolean hasNotchVIVO(Context context) {
        boolean ret = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Relies only on a declared system feature flag, so no reflection is involved.
     */
    private static boolean hasNotchOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Reads an integer system property through reflection. Only the value 1 means a notch, and a
     * missing property reads as the default 0.
     */
    private static boolean hasNotchXiaoMi(Context context) {
        boolean ret = false;
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getInt = SystemPropertiesClass.getMethod("getInt", String.class,  int.class);
            ret = (int) getInt.invoke(SystemPropertiesClass, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Loads the vendor class through the app's class loader. Exceptions are dropped without a
     * stack trace, so a missing class simply yields false.
     */
    private static boolean hasNotchHw(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen" );
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        }catch (Exception e){
        }
        return ret;
    }
}

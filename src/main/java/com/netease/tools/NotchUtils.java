/*
 * Answers whether the screen has a notch, by two independent routes that both turn any exception
 * into false. IsSureNotch uses the platform DisplayCutout API of Android 9 and later on the
 * current Unity activity's window. IsManufactoryNotch picks a vendor-specific probe from a
 * manufacturer string the caller supplies. Three of those probes reach vendor or hidden classes
 * through reflection and return false when the class or method is absent, so they are only
 * meaningful on that vendor's firmware.
 */
package com.netease.tools;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchUtils {
    public static final String TAG = "Unity";

    /**
     * An exception thrown inside IsSureNotchInternal is printed and reported as no notch.
     */
    public static boolean IsSureNotch() {
        try {
            return IsSureNotchInternal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean IsSureNotchInternal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "!!! Build.VERSION.SDK_INT >= P");
            // getRootWindowInsets can return null before the decor view is attached. The resulting
            // NullPointerException is caught by IsSureNotch, which then returns false.
            DisplayCutout cutout = UnityPlayer.currentActivity.getWindow().
                    getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout == null) {
                return false;
            }
            int left = cutout.getSafeInsetLeft();
            int right = cutout.getSafeInsetRight();
            // Only side insets count. A cutout reporting top=80, left=0, right=0 returns false,
            // while left=80 (a cutout on the left edge) returns true.
            return left != 0 || right != 0;
        }
        Log.d(TAG, "!!! Build.VERSION.SDK_INT < P");
        return false;
    }

    /**
     * A null manufacturer throws inside toLowerCase and comes back as false through this wrapper.
     */
    public static boolean IsManufactoryNotch(String manufactory) {
        try {
            return IsManufactoryNotchInternal(manufactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean IsManufactoryNotchInternal(String manufactory) {
        // Lowercasing plus a substring test lets "HUAWEI" or "Xiaomi Inc" match. The first vendor
        // in the chain whose name appears wins, and an unrecognised name returns false without any
        // probe.
        manufactory = manufactory.toLowerCase();
        if (manufactory.contains("oppo")) {
            return hasNotchInOppo(UnityPlayer.currentActivity);
        } else if(manufactory.contains("vivo")) {
            return hasNotchInVivo(UnityPlayer.currentActivity);
        } else if(manufactory.contains("huawei")) {
            return hasNotchInHuawei(UnityPlayer.currentActivity);
        } else if(manufactory.contains("xiaomi")) {
            return hasNotchInXiaomi(UnityPlayer.currentActivity);
        }
        return false;
    }

    private static boolean hasNotchInOppo(Context context) {
        // Checks a vendor system feature flag through the package manager. No reflection is
        // involved, so on other firmware this is just false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        Class FtFeature = null;
        try {
            // If the class cannot be loaded, or no method named isFeatureSupport is found, ret
            // stays false.
            FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    // The method is matched by name alone, ignoring case and signature, and the
                    // first declared method with that name is invoked.
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        // Invoked with the class as receiver, which works only if the method is
                        // static. The integer argument is passed through unchanged.
                        ret = (Boolean) method.invoke(FtFeature, 0x00000020);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Also invoked with the class as receiver, so it assumes a static method. A missing
            // class or method leaves false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchInXiaomi(Context context) {
        int _ret = 0;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the system property through the hidden SystemProperties.getInt, with 0 as the
            // default when the property is unset.
            _ret = (Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact value 1 means a notch. An unset property (default 0) or any other value
        // gives false.
        return _ret == 1;
    }
}

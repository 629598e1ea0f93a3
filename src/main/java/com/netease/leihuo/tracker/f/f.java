/*
 * Builds a new DeviceInfo from the platform on each call: Android ID, package name and version
 * name, a fixed SDK version, OS release, model, locale, screen size and the adult flag from the
 * settings. The app version is left unset when the package lookup throws, and nothing is cached
 * between calls.
 */
package com.netease.leihuo.tracker.f;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.netease.leihuo.tracker.d.g;
import com.netease.leihuo.tracker.meta.DeviceInfo;

import java.util.Locale;

/**
 * Collects the device information that the ad request and the upload carry.
 */
public class f {

    private static final String A = "1.0";

    public static DeviceInfo a(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.setPackageName(context.getPackageName());
        try {
            info.setAppVer(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.setSdkVer(A);
        info.setOsName("android");
        info.setOsVer(Build.VERSION.RELEASE);
        info.setDeviceModel(Build.MODEL);
        info.setLanguage(Locale.getDefault().getLanguage());
        info.setCountry(Locale.getDefault().getCountry());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, so a rotated display swaps the two numbers.
        info.setResolution(metrics.widthPixels + "x" + metrics.heightPixels);
        // An unset setting counts as adult (1); only the stored string "false" gives 0.
        info.setIsAdult(g.b() ? 1 : 0);
        return info;
    }
}

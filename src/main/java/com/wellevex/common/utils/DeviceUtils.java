/*
 * Static helpers that each read one fact from the context's resources, the package manager, the
 * window manager, Build or settings; none keeps state. Sizes come in two kinds: getScreenWidth and
 * getScreenHeight give the display metrics, while getRealWidth and getRealHeight measure the
 * default display and fall back to those metrics when it cannot be reached.
 */
package com.wellevex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Device, screen and app facts.
 */
public class DeviceUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** 0 when the system gives no status bar height. */
    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; getIdentifier answers 0 when it is not
        // defined.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null lets both version getters fall back, to "" and 0.
            return null;
        }
    }

    /** "" when the package is unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode carries the major version in its high 32 bits; the int cast keeps
        // just the plain version code.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 and becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The whole display, system bars included. */
    private static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Either a missing window manager or a missing default display leads to the metrics
        // fallback.
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display != null) {
            display.getRealSize(size);
        } else {
            size.set(getScreenWidth(context), getScreenHeight(context));
        }
        return size;
    }

    public static int getRealWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getRealHeight(Context context) {
        return getRealSize(context).y;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The app's language, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The device's language, whatever the app sets for itself. */
    public static String getSystemLanguage() {
        // Resources.getSystem carries the system configuration rather than the app's, and the
        // first locale of its list is the user's top choice.
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAndroidID(Context context) {
        // Read from secure settings on each call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A large or bigger screen counts as a tablet. */
    public static boolean isPad(Context context) {
        // The mask isolates the size class; LARGE and XLARGE pass, while SMALL, NORMAL and
        // UNDEFINED (0) do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

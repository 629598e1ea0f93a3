/*
 * Static helpers for app-level tasks: finding the current process name, checking and launching
 * installed packages, opening store pages, web and scheme links, finding this app's launcher
 * activity, and reading audio stream volumes. Every activity start goes through the wrapper at the
 * end of the class, which logs, skips a null intent and otherwise calls Context.startActivity, so
 * start failures reach the callers, which each decide whether to catch them.
 */
package com.wellevex.common.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.safedk.android.utils.Logger;

import java.util.List;

public class AppUtils {
    public AppUtils() {
    }

    /**
     * Falls back to the package name when the activity service or process list is unavailable or
     * no entry has this pid; if several entries match, the last wins.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for(ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    if(appProcess.pid == pid) {
                        processName = appProcess.processName;
                    }
                }
            }
        }
        return processName;
    }

    /**
     * Null context or empty name give false; getPackageInfo throws for an unknown package, and any
     * exception counts as not installed.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (context == null) {
            LogUtils.e("context is null!");
            return false;
        }

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            LogUtils.d(packageName + "is not installed");
            return false;
        }
        return true;
    }

    /**
     * Unlike the Bundle overload, a null context throws; an empty name or a package without a
     * launch intent does nothing. Start failures are not caught.
     */
    public static void openApp(Context context, String packageName){
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if(launchIntent != null){
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launchIntent);
        }
    }
    /**
     * Returns false when the package has no launch intent; otherwise adds any extras from data and
     * returns true once the start call returns.
     */
    public static boolean openApp(Context context, String packageName, Bundle data) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        if(data != null){
            launchIntent.putExtras(data);
        }
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launchIntent);
        return true;
    }
    /**
     * @param targetPackageName 指定应用商店中Package名称   比如google play中包名为 com.android.vending
     */
    public static boolean goToMarket(Context context, String packageName,String targetPackageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);

            if (!TextUtils.isEmpty(targetPackageName)) {
                intent.setPackage(targetPackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * No target store, so any app handling the market URI may open it.
     */
    public static boolean goToMarket(Context context, String packageName) {
       return goToMarket(context,packageName,null);
    }
    /**
     * A missing handler is only printed; the caller is not told.
     */
    public static void goToOutsideWeb(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first activity in this package answering MAIN with the LAUNCHER category, or
     * null when the package info or every match is missing. All matches are logged first.
     */
    public static ActivityInfo getLauncherActivityInfo(Context context){
        String pkgName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null){
            return null;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        for(ResolveInfo resolveInfo : resolveInfoList){
            LogUtils.d("resolveInfo:" + resolveInfo);
        }
        if (resolveInfoList.isEmpty()) {
            return null;
        }
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            return resolveInfo.activityInfo;
        }
        return null;
    }

    /**
     * Any exception from building or starting the intent returns false. setFlags replaces all
     * flags with NEW_TASK.
     */
    public static boolean openSchemeUrl(Context context, String url){
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url)); // url为要跳转的网址
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Each volume helper returns -1 for a null context.
     */
    public static int getStreamMaxVolume(Context context,int streamType){
        if(context == null){
            return -1;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }
    public static int getStreamCurrentVolume(Context context,int streamType){
        if(context == null){
            return -1;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(streamType);
    }
    /**
     * getStreamMinVolume exists only from API 28, so older devices report 0.
     */
    public static int getStreamMinVolume(Context context,int streamType){
        if(context == null){
            return -1;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return audioManager.getStreamMinVolume(streamType);
        }else {
            return 0;
        }
    }

    /**
     * Logs through Logger, ignores a null intent, then starts it; exceptions from startActivity
     * propagate.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        context.startActivity(intent);
    }
}

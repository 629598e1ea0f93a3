/*
 * Helpers for ANR reports: formatting an exception's stack, checking by reflection whether any
 * activity is resumed, building a fixed-width table of the process's memory use, and reading or
 * writing an on/off flag in preferences through SpUtils. The methods are independent and share no
 * state beyond constants.
 */
package com.wellevex.nosdk.anrcanary.util;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.ArrayMap;

import com.wellevex.common.utils.SpUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

public class AnrUtil {

    public static final String TAG = "AnrCanary.AnrUtil";

    public static final String ANR_SWITCH_STATE_KEY = "anr_switch_state_key";

    public static String printException(Exception e) {
        StackTraceElement[] s = e.getStackTrace();
        // Returns an empty string when there is no stack array; otherwise the text starts with the
        // exception's toString.
        if (s == null) return "";
        StringBuilder message = new StringBuilder(e.toString());
        // Skips the first two frames, so with five frames only frames 2 to 4 are listed, each as
        // [class:method(line)] on its own line.
        for (int i = 2; i < s.length; i++) {
            message.append('[').append(s[i].getClassName()).append(':')
                    .append(s[i].getMethodName()).append("(" + s[i].getLineNumber() + ")]").append("\n");
        }
        return message.toString();
    }

    /**
     * 应用前台进程
     */
    public static boolean isInterestingToUser() {
        return isActivityInterestingToUser();
    }

    /**
     * Reads ActivityThread's private mActivities map by reflection and returns true as soon as one
     * record's paused field is false. It returns false when there are no activities, when all are
     * paused, or when any reflective step throws, since exceptions are only printed.
     */
    private static boolean isActivityInterestingToUser() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            // The cast requires the field to hold an android.util.ArrayMap; any other type throws
            // into the catch and gives false.
            Map activities = (ArrayMap) activitiesField.get(activityThread);
            if (activities.size() < 1) {
                return false;//还没启动过activity
            }
            for (Object obj : activities.values()) {
                Class activityClazz = obj.getClass();
                Field pausedField = activityClazz.getDeclaredField("paused");
                pausedField.setAccessible(true);
                boolean paused = pausedField.getBoolean(obj);
                if (!paused) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * mem info data.
     * from {@link android.os.Debug.MemoryInfo}
     */
    private static final String memInfoFmt = "%21s %8s\n";
    /**
     * Labels are right-aligned to 21 characters and values to 8; this second format puts two
     * label-value pairs on one line.
     */
    private static final String memInfoFmt2 = "%21s %8s %21s %8s\n";

    /**
     * 获取当前进程内存信息；
     */
    public static String getProcessMemoryInfo() {
        // The title and column heading are written before the try, so the caller gets at least
        // these lines even if reading memory fails.
        StringBuilder memInfo = new StringBuilder(" Process Summary (From: android.os.Debug.MemoryInfo)\n");
        memInfo.append(String.format(Locale.US, memInfoFmt, "", "Pss(KB)"));
        memInfo.append(String.format(Locale.US, memInfoFmt, "", "------"));
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // From API 23 the summary values come as strings from getMemoryStat. Older releases
            // fall back to MemoryInfo fields, and the private dirty sizes are marked "~" as
            // approximations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                memInfo.append(String.format(Locale.US, memInfoFmt, "Java Heap:", memoryInfo.getMemoryStat("summary.java-heap")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Native Heap:", memoryInfo.getMemoryStat("summary.native-heap")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Code:", memoryInfo.getMemoryStat("summary.code")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Stack:", memoryInfo.getMemoryStat("summary.stack")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Graphics:", memoryInfo.getMemoryStat("summary.graphics")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Private Other:", memoryInfo.getMemoryStat("summary.private-other")));
                memInfo.append(String.format(Locale.US, memInfoFmt, "System:", memoryInfo.getMemoryStat("summary.system")));
                memInfo.append(String.format(Locale.US, memInfoFmt2, "TOTAL:", memoryInfo.getMemoryStat("summary.total-pss"), "TOTAL SWAP:", memoryInfo.getMemoryStat("summary.total-swap")));
            } else {
                memInfo.append(String.format(Locale.US, memInfoFmt, "Java Heap:", "~ " + memoryInfo.dalvikPrivateDirty));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Native Heap:", memoryInfo.nativePrivateDirty));
                memInfo.append(String.format(Locale.US, memInfoFmt, "Private Other:", "~ " + memoryInfo.otherPrivateDirty));
                // System is estimated as total PSS minus total private dirty and private clean;
                // for example, 120000 - 80000 - 10000 gives 30000.
                memInfo.append(String.format(Locale.US, memInfoFmt, "System:", memoryInfo.getTotalPss() - memoryInfo.getTotalPrivateDirty() - memoryInfo.getTotalPrivateClean()));
                memInfo.append(String.format(Locale.US, memInfoFmt, "TOTAL:", memoryInfo.getTotalPss()));
            }
        } catch (Exception e) {
            // A failure is logged, and the partial table built so far is still returned.
            AnrLog.i(TAG, "Util getProcessMemoryInfo failed", e);
        }
        return memInfo.toString();
    }

    public static boolean getAnrSwitchState(Context context) {
        // Reads the flag stored under ANR_SWITCH_STATE_KEY, the same key that setAnrSwitchState
        // writes.
        return SpUtils.getBoolean(context, ANR_SWITCH_STATE_KEY);
    }

    public static void setAnrSwitchState(Context context, boolean isOn) {
        SpUtils.putBoolean(context, ANR_SWITCH_STATE_KEY, isOn);
    }
}

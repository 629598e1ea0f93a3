/*
 * Detects ANRs from a native signal hook and reports them to a single static listener. The
 * constructor picks a per-start trace file path in the app's private "anr" dir and keeps the
 * latest activity lifecycle events. onAlive starts the native detector. When onANRDumped runs, a
 * worker thread captures the main stack, foreground state and memory info. It then checks whether
 * the main queue's head message is overdue, or polls the system's process error states. A report
 * sent through report() fires only once onANRDumpTrace has also run, in either order, with both
 * guarded by sReportLock.
 */
package com.wellevex.nosdk.anrcanary.tracer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;

import com.wellevex.nosdk.anrcanary.config.TraceConfig;
import com.wellevex.nosdk.anrcanary.listener.SignalAnrDetectedListener;
import com.wellevex.nosdk.anrcanary.util.AnrLog;
import com.wellevex.nosdk.anrcanary.util.AnrUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AnrSignalTracer extends Tracer {
    private static final String TAG = "AnrCanary.AnrSignalTracer";


    /**
     * Set on each dump; picks the overdue threshold and which listener method reportAnrImmediately
     * calls.
     */
    private static boolean currentForeground = false;
    /**
     * Compared with the head message's when minus now, so negative means overdue; below -2000 is
     * more than 2 s late.
     */
    private static final long FOREGROUND_MSG_THRESHOLD = -2000; // in millis
    private static final long BACKGROUND_MSG_THRESHOLD = -10000;
    /**
     * 40 checks spaced 500 ms apart give roughly 20 s of error-state polling.
     */
    private static final int CHECK_ERROR_STATE_INTERVAL = 500;
    private static final int CHECK_ERROR_STATE_COUNT = 40;
    private static final String ANR_DUMP_THREAD_NAME = "ANR-Dump-Thread";
    private static final String CHECK_ANR_STATE_THREAD_NAME = "Check-ANR-State-Thread";
    private static TraceConfig config;
    private static SignalAnrDetectedListener sSignalAnrDetectedListener;

    private static boolean hasInit = false;
    /**
     * Upper bound on how long onANRDumped blocks its caller waiting for the dump thread.
     */
    private static final long anrReportTimeout = 20_000;
    /**
     * isRealAnr and isMonitorAnrTrace form a handshake; the listener fires only when both are
     * true.
     */
    private static volatile boolean isRealAnr = false;
    public static boolean hasInstance = false;
    private static volatile boolean isMonitorAnrTrace = false;
    private static final Object sReportLock = new Object();

    // main thread stack
    private static StackTraceElement[] stackTrace;
    /**
     * Start empty so reports made before any error state is found still pass non-null strings.
     */
    private static String processErrorMsg = "";
    private static String meminfo = "";
    /**
     * Holds at most 10 entries; the oldest is dropped first.
     */
    private static final List<String> mActivityList = new ArrayList<>();

    // 20s超时
    private static final int ANR_DUMP_MAX_TIME = 20000;

    static {
        // Runs at class load; if the library is missing, loading this class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("trace-anr-canary");
    }

    private static native void nativeInitSignalAnrDetective(String tracePath);
    private static native void nativeFreeSignalAnrDetective();

    /**
     * Stays null when the config has no context, and that null is what the native init receives.
     */
    private static String sAnrTraceFilePath;

    public AnrSignalTracer(TraceConfig config) {
        hasInstance = true;
        AnrSignalTracer.config = config;
        if (AnrSignalTracer.config.getContext() != null) {
            // Yields "<anr dir>/<current millis>_anr_trace.txt", so each instance writes a new
            // file.
            sAnrTraceFilePath = AnrSignalTracer.config.getContext().getDir("anr", Context.MODE_PRIVATE).getPath() + File.separator + System.currentTimeMillis() + "_anr_trace.txt";
        }
        // Lifecycle callbacks can only be registered on an Application, so other contexts skip
        // activity tracking.
        if (AnrSignalTracer.config.getContext() != null && AnrSignalTracer.config.getContext() instanceof Application) {
            ((Application) AnrSignalTracer.config.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    mActivityList.add(activity.getComponentName().toShortString() + " Created.");
                    // After an 11th add, removing index 0 keeps the 10 newest events.
                    if (mActivityList.size() > 10) {
                        mActivityList.remove(0);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mActivityList.add(activity.getComponentName().toShortString() + " Resume.");
                    if (mActivityList.size() > 10) {
                        mActivityList.remove(0);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    @Override
    protected void onAlive() {
        // hasInit stops a second native init; nothing happens when the signal flag is off.
        if (config.getDefaultSignalAnrTraceEnable() && !hasInit) {
            super.onAlive();
            nativeInitSignalAnrDetective(sAnrTraceFilePath);
            hasInit = true;
        }
    }

    @Override
    protected void onDead() {
        // Frees the native detector only if onAlive initialised it.
        if (config.getDefaultSignalAnrTraceEnable() && hasInit) {
            super.onDead();
            nativeFreeSignalAnrDetective();
            hasInit = false;
        }
    }

    public void setSignalAnrDetectedListener(SignalAnrDetectedListener listener) {
        // Static, so the last listener set on any instance receives every report.
        sSignalAnrDetectedListener = listener;
    }

    // Call from native code
    private static synchronized void onANRDumped() {
        synchronized (sReportLock) {
            // Clears any trace flag left from an earlier signal so it cannot pair with this ANR.
            isMonitorAnrTrace = false;
        }
        // Makes the calling thread wait until the dump thread has collected its data or the
        // timeout passes.
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            AnrLog.i(TAG, "onANRDumped");
            // Capture the main thread stack as soon as the signal has been received
            stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            AnrLog.i(TAG, "onANRDumped, stackTrace = %s, duration = %d", stackTrace, (System.currentTimeMillis() - startTime));
            // Must be read before confirmRealAnr, since isMainThreadBlocked and
            // reportAnrImmediately both depend on it.
            currentForeground = AnrUtil.isInterestingToUser();
            AnrLog.i(TAG, "onANRDumped, isInterestingToUser duration = %d", (System.currentTimeMillis() - startTime));
            meminfo = AnrUtil.getProcessMemoryInfo();
            // May hand off to the polling thread and return at once, so the latch can be released
            // before an error state is found.
            confirmRealAnr();
            latch.countDown();
        }, ANR_DUMP_THREAD_NAME).start();
        try {
            // Returns after 20 s even if the dump thread is still running.
            latch.await(anrReportTimeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onANRDumpTrace() {
        synchronized (sReportLock) {
            isMonitorAnrTrace = true;
            if (sSignalAnrDetectedListener != null) {
                // Fires only if report() already set isRealAnr; otherwise report() fires later
                // once it confirms.
                if (isRealAnr && isMonitorAnrTrace) {
                    sSignalAnrDetectedListener.onAnrDetected(stackTrace, processErrorMsg, meminfo, mActivityList, sAnrTraceFilePath);
                    // Clearing both flags makes one confirmed ANR produce one callback.
                    isRealAnr = false;
                    isMonitorAnrTrace = false;
                }
            }
        }
    }

    /**
     * Reads the main queue's private head message via reflection to see how late it is.
     */
    private static boolean isMainThreadBlocked() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field field = queue.getClass().getDeclaredField("mMessages");
            field.setAccessible(true);
            Message mMessage = (Message) field.get(queue);
            if (mMessage != null) {
                long when = mMessage.getWhen();
                // A when of 0 gives no due time to measure, so it is treated as not blocked.
                if (when == 0) {
                    return false;
                }

                // Example: when 1000 and now 4000 give -3000, below -2000, so blocked in
                // foreground but not in background (needs below -10000).
                long value = when - SystemClock.uptimeMillis();
                if (value < (currentForeground ? FOREGROUND_MSG_THRESHOLD : BACKGROUND_MSG_THRESHOLD)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                AnrLog.i(TAG, "mMessage is null");
                return false;
            }
        } catch (Exception e) {
            // Any reflection failure counts as not blocked, sending confirmRealAnr to the polling
            // path.
            return false;
        }
    }

    private static void confirmRealAnr() {
        if (isMainThreadBlocked()) {
            // Reports straight away without the trace handshake, so onAnrDetected gets a null
            // trace path.
            reportAnrImmediately();
        } else {
            // Maybe in error state.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polling runs on its own thread so the dump thread can finish and release the
                    // native caller.
                    checkErrorStateCycle();
                }
            }, CHECK_ANR_STATE_THREAD_NAME).start();
        }
    }

    private static void checkErrorStateCycle() {
        int retry = 0;
        // The post-increment check allows exactly 40 attempts before giving up silently.
        while (retry++ < CHECK_ERROR_STATE_COUNT) {
            try {
                if (checkErrorState()) {
                    // Stops on the first confirmation so report() runs once per polling cycle.
                    report();
                    break;
                } else {
                    // Wait before checking the error state again
                    Thread.sleep(CHECK_ERROR_STATE_INTERVAL);
                }
            } catch (Throwable e) {
                AnrLog.e(TAG, "checkErrorStateCycle error, e : " + e.getMessage());
                // Any failure, including an interrupted sleep, ends polling without a report.
                break;
            }
        }
    }

    private static boolean checkErrorState() {
        try {
            AnrLog.i(TAG, "[checkErrorState] start");
            if (config != null && config.getContext() != null) {
                ActivityManager am = (ActivityManager) config.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.ProcessErrorStateInfo> procs = am.getProcessesInErrorState();
                if (procs == null) {
                    AnrLog.i(TAG, "[checkErrorState] procs == null");
                    return false;
                }
                final int myUid = Process.myUid();
                final int myPid = Process.myPid();
                for (ActivityManager.ProcessErrorStateInfo proc : procs) {
                    AnrLog.i(TAG, "[checkErrorState] found Error State proccessName = %s, proc.condition = %d", proc.processName, proc.condition);
                    // Another app not responding suggests the signal was not ours; this attempt
                    // returns false and the cycle retries.
                    if (proc.uid != myUid && proc.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        AnrLog.i(TAG, "maybe received other apps ANR signal");
                        return false;
                    }

                    // Our own process is matched by pid, and only NOT_RESPONDING counts as
                    // confirmation.
                    if (proc.pid == myPid && proc.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        AnrLog.i(TAG, "error sate longMsg = %s", proc.longMsg);
                        // Kept in the static field so every later report carries the system's ANR
                        // message.
                        processErrorMsg = proc.longMsg;
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            AnrLog.e(TAG, "[checkErrorState] error : %s", t.getMessage());
        }
        return false;
    }

    private static void reportAnrImmediately() {
        if (sSignalAnrDetectedListener != null) {
            // Foreground reports go to onAnrDetected; background ones go to
            // onBackgroundAnrDetected, which has no path parameter.
            if (currentForeground) {
                sSignalAnrDetectedListener.onAnrDetected(stackTrace, processErrorMsg, meminfo, mActivityList, null);
            } else {
                sSignalAnrDetectedListener.onBackgroundAnrDetected(stackTrace, processErrorMsg, meminfo, mActivityList);
            }
        }
    }

    private static void report() {
        synchronized (sReportLock) {
            // Set before the check so that if the trace flag is not yet set, onANRDumpTrace finds
            // it and fires the report.
            isRealAnr = true;
            if (sSignalAnrDetectedListener != null) {
                if (isRealAnr && isMonitorAnrTrace) {
                    sSignalAnrDetectedListener.onAnrDetected(stackTrace, processErrorMsg, meminfo, mActivityList, sAnrTraceFilePath);
                    isRealAnr = false;
                    isMonitorAnrTrace = false;
                }
            }
        }
    }
}

/*
 * Receives detected ANRs with the main stack, error message, memory info and recent activity
 * events; only the foreground method also gets a trace path.
 */
package com.wellevex.nosdk.anrcanary.listener;

import java.util.List;

public interface SignalAnrDetectedListener {

    void onAnrDetected(StackTraceElement[] stackTrace, String processErrorMsg, String meminfo, List<String> activityList, String anrTraceFilePath);

    void onBackgroundAnrDetected(StackTraceElement[] stackTrace, String processErrorMsg, String meminfo, List<String> activityList);
}

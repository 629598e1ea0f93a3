/*
 * Static entry points that forward start and stop requests to the TraceRouteManager singleton,
 * printing and swallowing any exception so none reaches the caller.
 */
package com.obrezo.traceroute;

public class TraceRouteEntryPoint {
    public static void StartTraceRoute(String ip, int ttl, TraceRouteCallback callback) {
        try {
            TraceRouteManager.getInstance().StartTraceRoute(ip, ttl, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShutdownTraceRoute() {
        try {
            TraceRouteManager.getInstance().ShutdownTraceRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

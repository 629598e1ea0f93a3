/*
 * Process-wide singleton that holds at most one TraceRouteTask. Starting a probe first shuts down
 * the previous task, so a result that task finishes afterwards is not delivered, then creates and
 * executes a new one.
 */
package com.obrezo.traceroute;

public class TraceRouteManager {
    private static TraceRouteManager _instance = new TraceRouteManager();

    public static TraceRouteManager getInstance() {
        return _instance;
    }

    private TraceRouteTask _task;

    private TraceRouteManager() {

    }

    public void StartTraceRoute(String ip, int ttl, TraceRouteCallback callback) {
        ShutdownTraceRoute();
        _task = new TraceRouteTask(ip, ttl, callback);
        _task.execute();
    }

    public void ShutdownTraceRoute() {
        if(_task != null) {
            _task.shutdown();
            _task = null;
        }
    }
}

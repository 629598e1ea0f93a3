/*
 * Immutable outcome of one probe; "*" stands for an unknown address or round-trip time, and IsEnd
 * is set both when the target answered and when ping could not run.
 */
package com.obrezo.traceroute;

public class TraceRouteResult {
    public final boolean IsEnd;
    public final String Ip;
    public final String Rtt;
    public final String ErrorStr;

    public TraceRouteResult(String errorStr, boolean isEnd, String ip, String rtt) {
        this.ErrorStr = errorStr;
        this.IsEnd = isEnd;
        this.Ip = ip;
        this.Rtt = rtt;
    }
}

/*
 * Receives one probe's outcome: error text, end flag, probed TTL, hop address and round-trip time.
 */
package com.obrezo.traceroute;

public interface TraceRouteCallback {
    void OnResult(String errorStr, boolean isEnd, int ttl, String ip, String rtt);
}

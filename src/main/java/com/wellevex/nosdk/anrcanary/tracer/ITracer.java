package com.wellevex.nosdk.anrcanary.tracer;

/**
 * Tracers are started and closed through this contract and report whether they are running.
 */
public interface ITracer {

    void onStartTrace();

    void onCloseTrace();

    boolean isAlive();
}

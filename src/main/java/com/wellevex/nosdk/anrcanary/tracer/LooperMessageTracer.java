/*
 * Ties a LooperMonitor to the tracer lifecycle, gated by the config's message-recorder flag.
 * onAlive starts the monitor and onDead stops it only when that flag is on. getMessages returns
 * the monitor's collected history, or null when isAlive() is false or recording is disabled.
 */
package com.wellevex.nosdk.anrcanary.tracer;

import com.wellevex.nosdk.anrcanary.config.TraceConfig;
import com.wellevex.nosdk.anrcanary.core.LooperMonitor;
import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue;

import java.util.Queue;

public class LooperMessageTracer extends Tracer {

    private final TraceConfig config;
    private final LooperMonitor looperMonitor;

    public LooperMessageTracer(TraceConfig config) {
        this.config = config;
        looperMonitor = new LooperMonitor();
    }

    @Override
    protected void onAlive() {
        if (config.getDefaultAnrMsgRecorderEnable()) {
            super.onAlive();
            looperMonitor.onStart();
        }
    }

    @Override
    protected void onDead() {
        if (config.getDefaultAnrMsgRecorderEnable()) {
            super.onDead();
            looperMonitor.onDead();
        }
    }

    public Queue<SlidingMessageQueue.M> getMessages() {
        if (isAlive() && config.getDefaultAnrMsgRecorderEnable()) {
            return looperMonitor.collectHistoryMessages();
        } else {
            // Callers must handle null, which signals that no history was recorded.
            return null;
        }
    }

}

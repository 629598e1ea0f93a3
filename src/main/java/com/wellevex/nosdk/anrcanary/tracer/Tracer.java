package com.wellevex.nosdk.anrcanary.tracer;

/**
 * Base of the tracers: start and close run onAlive/onDead once each way; the subclasses call
 * super to mark the tracer alive or dead.
 */
public abstract class Tracer implements ITracer {

    private volatile boolean alive;

    @Override
    public void onStartTrace() {
        if (!alive) {
            onAlive();
        }
    }

    @Override
    public void onCloseTrace() {
        if (alive) {
            onDead();
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    protected void onAlive() {
        alive = true;
    }

    protected void onDead() {
        alive = false;
    }
}

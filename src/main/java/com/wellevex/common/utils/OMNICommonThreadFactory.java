package com.wellevex.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after its pool, e.g. "OMNI-Network-1", so the pools can be told apart.
 */
public class OMNICommonThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public OMNICommonThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "OMNI-" + name + "-" + count.incrementAndGet());
    }
}

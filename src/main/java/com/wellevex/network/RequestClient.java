/*
 * Creates Call objects for requests and owns the thread pool those calls can use; newCall binds
 * each request to this client through RealCall.
 */
package com.wellevex.network;

import com.wellevex.common.utils.OMNICommonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestClient implements Call.Factory {

    private ExecutorService executorService;

    /**
     * Synchronized so that concurrent first callers share one pool of processors + 1 threads, for
     * example 9 threads on an 8-core device.
     */
    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1, new OMNICommonThreadFactory("Network"));
        }
        return executorService;
    }

    @Override
    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

}

/*
 * Routes runnables to the Android main thread, a shared three-thread worker pool, a single-thread
 * worker, or a thread whose Looper was recorded as the game thread. Each handler and executor is
 * created on first use under a lock on the class, and later calls reuse it. initGameMainHandler
 * must run on the game thread before postGameMainThread can queue work there; until then,
 * postGameMainThread runs the task at once on the caller's thread.
 */
package com.wellevex.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 提供线程辅助类
 */
public class ThreadHelper {
    private static Handler sMainHandler;
    private static Handler sGameMainHandler;
    private static ExecutorService sExecutorService;
    private static ExecutorService sSingleWorkService;

    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (ThreadHelper.class) {
                if (sMainHandler == null) {
                    // 使用主线程的Looper创建主线程Handler
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    private static ExecutorService getWorkService() {
        if (sExecutorService == null) {
            synchronized (ThreadHelper.class) {
                if (sExecutorService == null) {
                    sExecutorService = Executors.newFixedThreadPool(3, new OMNICommonThreadFactory("WorkService"));
                }
            }
        }
        return sExecutorService;
    }

    private static ExecutorService getSingleWorkService() {
        if (sSingleWorkService == null) {
            synchronized (ThreadHelper.class) {
                if (sSingleWorkService == null) {
                    sSingleWorkService = Executors.newSingleThreadExecutor(new OMNICommonThreadFactory("SingleWorkService"));
                }
            }
        }
        return sSingleWorkService;
    }

    public static void postUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, ahead of anything already queued on the
        // main handler; from any other thread it is queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * The Future is dropped, so an exception thrown by the task stays inside it and is never
     * rethrown.
     */
    public static void postWorkThread(Runnable runnable) {
        getWorkService().submit(runnable);
    }

    public static Future<?> submitWorkThread(Runnable runnable) {
        return getWorkService().submit(runnable);
    }

    /**
     * Tasks run one at a time, in the order they were submitted.
     */
    public static Future<?> postSingleWorkThread(Runnable runnable) {
        return getSingleWorkService().submit(runnable);
    }

    /**
     * 初始化游戏主线程，使用当前线程的Looper
     */
    public static void initGameMainHandler() {
        // Only the first call made on a thread that has a Looper sets the handler; a call from a
        // thread without one leaves it unset, so a later call can still set it.
        if (sGameMainHandler != null) {
            return;
        }
        Looper looper = Looper.myLooper();
        if (looper != null){
            LogUtils.e("initGameMainHandler, the game thread is " + Thread.currentThread());
            sGameMainHandler = new Handler(looper);
        }
    }

    /**
     * 提供发送到游戏主线程运行的方法
     *
     * @param runnable 待运行的runnable
     */
    public static void postGameMainThread(Runnable runnable) {
        Handler gameMainHandler = sGameMainHandler;
        if (gameMainHandler == null) {
            LogUtils.e("pastGameMainThread failed, run it with current thread: " + Thread.currentThread());
            runnable.run();
            return;
        }
        gameMainHandler.post(runnable);
    }
}

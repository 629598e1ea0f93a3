/*
 * Watches how long each idle handler on the main looper's queue runs and reports the main thread's
 * Java stack when one is still running after 100 ms. On API 23 and above, onStart uses reflection
 * to swap the main MessageQueue's internal idle handler list for a list that wraps each added
 * IdleHandler in a timing wrapper, then starts a background HandlerThread. Each wrapper posts a
 * delayed runnable to that thread before running its handler and removes it afterwards, so the
 * runnable fires only for slow handlers and passes the stack to the callback. onDead drops pending
 * reports and quits the thread.
 */
package com.wellevex.nosdk.anrcanary.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.MessageQueue.IdleHandler;

import com.wellevex.nosdk.anrcanary.listener.IdleHandlerCallback;
import com.wellevex.nosdk.anrcanary.util.AnrLog;
import com.wellevex.nosdk.anrcanary.util.StackTraceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IdleHandlerMonitor {
    private static final String TAG = "AnrCanary.IdleHandlerTracer";
    private final IdleHandlerCallback callback;
    private HandlerThread idleHandlerLagHandlerThread;
    private Handler idleHandlerLagHandler;
    private final Runnable idleHandlerLagRunnable;

    /**
     * Idle handler list that wraps every added handler so its run time can be watched.
     */
    class MyArrayList<T> extends ArrayList {
        /**
         * Maps each original handler to its wrapper so that removing the original can find and
         * remove the wrapper that is actually in the list.
         */
        Map<IdleHandler, MyIdleHandler> map = new HashMap<>();

        @Override
        public boolean add(Object o) {
            if (o instanceof IdleHandler) {
                IdleHandler originIdleHandler = (IdleHandler) o;
                MyIdleHandler myIdleHandler = new MyIdleHandler(originIdleHandler);
                map.put(originIdleHandler, myIdleHandler);
                return super.add(myIdleHandler);
            } else {
                return super.add(o);
            }
        }

        /**
         * A wrapper passed in is removed directly and its map entry cleared. An original handler
         * is translated to its wrapper through the map, and it falls back to removing the object
         * itself when no wrapper is known.
         */
        @Override
        public boolean remove(Object o) {

            if (o instanceof MyIdleHandler) {
                IdleHandler originIdleHandler = ((MyIdleHandler) o).idleHandler;
                map.remove(originIdleHandler);
                return super.remove(o);
            } else {
                MyIdleHandler myIdleHandler = map.remove(o);
                if (myIdleHandler != null) {
                    return super.remove(myIdleHandler);
                }
                return super.remove(o);
            }
        }
    }

    class MyIdleHandler implements IdleHandler {
        private final IdleHandler idleHandler;


        MyIdleHandler(IdleHandler idleHandler) {
            this.idleHandler = idleHandler;
        }

        /**
         * Returns the wrapped handler's result unchanged, so the queue keeps or drops the wrapper
         * exactly as the wrapped handler asks.
         */
        @Override
        public boolean queueIdle() {
            // Schedule a lag report that fires only if the wrapped handler runs too long.
            if (idleHandlerLagHandler != null) {
                // A handler taking 150 ms is still running when this fires at 100 ms, so the
                // captured stack shows it in progress. One taking 50 ms removes the runnable
                // first, so nothing is reported.
                idleHandlerLagHandler.postDelayed(idleHandlerLagRunnable, 100);
            }
            boolean result = idleHandler.queueIdle();
            if (idleHandlerLagHandler != null) {
                // Reached only on normal return; if queueIdle throws, the runnable stays posted
                // and fires.
                idleHandlerLagHandler.removeCallbacks(idleHandlerLagRunnable);
            }
            return result;
        }
    }

    /**
     * Runs on the lag thread and catches Throwable so that a failure in stack capture or in the
     * callback cannot end that thread.
     */
    class IdleHandlerLagRunable implements Runnable {


        @Override
        public void run() {
            try {
                if (callback != null) {
                    callback.onCallbackMessage(StackTraceUtil.getMainThreadJavaStackTrace());
                }
            } catch (Throwable throwable) {
                AnrLog.e(TAG, "Matrix error, error = " + throwable.getMessage());
            }
        }
    }

    /**
     * The thread is created but not started here; detectIdleHandler starts it only after the list
     * swap succeeds.
     */
    public IdleHandlerMonitor(IdleHandlerCallback callback) {
        this.callback = callback;
           idleHandlerLagHandlerThread = new HandlerThread("IdleHandlerThread");
           idleHandlerLagRunnable = new IdleHandlerLagRunable();
    }

    public void onStart() {
        detectIdleHandler();
    }

    public void onDead() {
        if (idleHandlerLagHandler != null) {
            idleHandlerLagHandler.removeCallbacksAndMessages(null);
            idleHandlerLagHandler = null;
        }
        if (idleHandlerLagHandlerThread != null) {
            idleHandlerLagHandlerThread.quit();
            idleHandlerLagHandlerThread = null;
        }

    }

    private void detectIdleHandler() {

        try {
            // Looper.getQueue exists only from API 23, so older versions leave the queue untouched
            // and the lag handler stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // Replace the main queue's idle handler list with a wrapping one.
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field field = MessageQueue.class.getDeclaredField("mIdleHandlers");
            field.setAccessible(true);
            MyArrayList<IdleHandler> myArrayList = new MyArrayList<>();
            // Copying and swapping under the queue's monitor keeps code that locks the same object
            // from changing the list between the copy and the set.
            synchronized (queue) {
                // Carry over handlers that were registered before the swap.
                Object existing = field.get(queue);
                if (existing instanceof ArrayList) {
                    for (Object o : (ArrayList<?>) existing) {
                        myArrayList.add(o);
                    }
                }
                field.set(queue, myArrayList);
            }
            // If anything above throws, the catch leaves idleHandlerLagHandler null and any
            // installed wrappers only pass calls through. A second onStart on the same instance
            // fails here because a thread can be started only once, and the catch logs it.
            idleHandlerLagHandlerThread.start();
            idleHandlerLagHandler = new Handler(idleHandlerLagHandlerThread.getLooper());
        } catch (Throwable t) {
            AnrLog.e(TAG, "reflect idle handler error = " + t.getMessage());
        }
    }



}

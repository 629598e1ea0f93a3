/*
 * Records a rolling history of main-looper messages by installing a Printer that receives the
 * Looper's begin and end log lines. The Printer forwards each line to any printer it replaced. It
 * then posts the event to a background thread, where dispatch times the message, classifies it as
 * System, Normal, Huge or an Idle gap, and enqueues it into the SlidingWindow. A delayed runnable
 * on that thread grabs the main stack when a message runs past 280 ms. The monitor also registers
 * itself as an idle handler so it reinstalls its printer at most every 180 s. It starts an
 * IdleHandlerMonitor whose reports go into the same window. collectHistoryMessages copies the
 * window and appends the message in flight; onDead restores the original printer.
 */
package com.wellevex.nosdk.anrcanary.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.wellevex.nosdk.anrcanary.constants.Constants;
import com.wellevex.nosdk.anrcanary.listener.IdleHandlerCallback;
import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue;
import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageType;
import com.wellevex.nosdk.anrcanary.sliding.SlidingWindow;
import com.wellevex.nosdk.anrcanary.util.AnrLog;
import com.wellevex.nosdk.anrcanary.util.ReflectUtils;
import com.wellevex.nosdk.anrcanary.util.StackTraceUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LooperMonitor.
 */
public class LooperMonitor implements MessageQueue.IdleHandler {
    private static final String TAG = "AnrCanary.LooperMonitor";

    private final SlidingWindow slidingWindow;
    private final Looper looper;
    private IdleHandlerMonitor idleHandlerMonitor;
    private LooperPrinter printer;
    /**
     * Uptime of the last printer check; starting at 0 makes the first idle callback after 180 s of
     * uptime run a check.
     */
    private long lastCheckPrinterTime = 0;
    /**
     * Once reflection on mLogging fails, it is not tried again and new printers wrap nothing.
     */
    private boolean isReflectLoggingError = false;
    private long messageStartTime = 0;
    /**
     * Zero means no message has finished yet, so the first begin event records no idle gap.
     */
    private long lastMessageEndTime = 0;
    private final Handler historyMsgDumpHandler;
    /**
     * Id of the current message when it falls in 110–171, otherwise 0; nonzero routes the end
     * event to a System entry.
     */
    private int activityThreadHandleId = 0;
    /**
     * Set by hugeMessageDumpRunnable and consumed, then cleared, when the message ends.
     */
    private String hugeMsgStackTrace;

    /**
     * Posted at each begin and removed at each end on the same history thread, so it runs only
     * when the end event is not processed within 280 ms (300 − 20) of the begin event.
     */
    private final Runnable hugeMessageDumpRunnable = new Runnable() {
        @Override
        public void run() {
            hugeMsgStackTrace = StackTraceUtil.getMainThreadJavaStackTrace();
        }
    };

    /**
     * LooperMonitor constructor.
     */
    public LooperMonitor() {
        looper = Looper.getMainLooper();
        slidingWindow = new SlidingWindow();
        // Started in the constructor so that recordMG can post before onStart is called.
        final HandlerThread historyMsgThread = new HandlerThread("HistoryMsgHandlerThread");
        historyMsgThread.start();
        historyMsgDumpHandler = new Handler(historyMsgThread.getLooper());
    }


    /**
     * Each call clears the window, makes sure this printer is installed, registers this idle
     * handler and creates a fresh IdleHandlerMonitor.
     */
    public void onStart() {
        slidingWindow.clear();
        resetPrinter();
        addIdleHandler(looper);
        idleHandlerMonitor = new IdleHandlerMonitor(new IdleHandlerCallback() {

            @Override
            public void onCallbackMessage(String stackTrace) {
                // Idle-handler lag reports enter the window as IdleH entries with cost 1 and id
                // -1, carrying the captured stack.
                slidingWindow.enqueueMQ(SlidingMessageType.IdleH,1,-1,stackTrace);
            }
        });
        idleHandlerMonitor.onStart();
    }

    public void onDead() {
        removeIdleHandler(looper);
        if (printer != null) {
            AnrLog.v(TAG, "[onRelease] %s, origin printer:%s", looper.getThread().getName(), printer.origin);
            // Restores whatever was in mLogging at install time, which may be null and then turns
            // message logging off.
            looper.setMessageLogging(printer.origin);
            printer = null;
        }
        if (idleHandlerMonitor != null) {
            idleHandlerMonitor.onDead();
            idleHandlerMonitor = null;
        }
        slidingWindow.clear();
    }


    /**
     * Returns a new queue holding the window's entries plus one Current entry for the message in
     * flight.
     */
    public Queue<SlidingMessageQueue.M> collectHistoryMessages() {
        long collectTime = System.currentTimeMillis();
        // Time since the last begin event: a message that began at T and is collected at T+5000
        // gets cost 5000. If no message is running, this measures from the last begin instead.
        int cost = (int) (collectTime - messageStartTime);

        StringBuilder stackSb = new StringBuilder();
        // Captured directly on the calling thread from the main thread's live stack, unlike the
        // delayed dump.
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            stackSb.append(stackTraceElement.toString());
            stackSb.append("\n");
        }
        Queue cm = new ConcurrentLinkedQueue(slidingWindow.getMQ());
        SlidingMessageQueue.M currentInfo = new SlidingMessageQueue.M(
                SlidingMessageType.Current.name(),
                cost,
                1,
                activityThreadHandleId,
                stackSb.toString()
        );
        cm.add(currentInfo);
       return cm;
    }

    /**
     * Reads the looper's current mLogging. If it is already this printer, or an instance of a
     * class with the same name, the method leaves it alone. Otherwise it wraps whatever is
     * installed, possibly null, and installs the wrapper. It is synchronized because onStart and
     * queueIdle both call it.
     */
    private synchronized void resetPrinter() {
        Printer originPrinter = null;
        try {
            if (!isReflectLoggingError) {

                originPrinter = (Printer) ReflectUtils.get(looper.getClass(), "mLogging", looper);
                if (originPrinter == printer && null != printer) {
                    return;
                }
                if (null != originPrinter && null != printer
                        && originPrinter.getClass().getName().equals(printer.getClass().getName())) {
                    // Same class name but a different instance: the printer may come from another classloader.
                    AnrLog.w(TAG, "LooperPrinter might be loaded by different classloader, my = " + printer.getClass().getClassLoader() + ", other = " + originPrinter.getClass().getClassLoader());
                    return;
                }
            }
        } catch (Exception e) {
            isReflectLoggingError = true;
            Log.e(TAG, "[resetPrinter] %s", e);
        }

        if (null != printer) {
            AnrLog.w(TAG, "maybe thread:%s printer[%s] was replace other[%s]!",
                    looper.getThread().getName(), printer, originPrinter);
        }
        printer = new LooperPrinter(originPrinter);
        looper.setMessageLogging(printer);

        if (null != originPrinter) {
            AnrLog.i(TAG, "reset printer, originPrinter[%s] in %s", originPrinter, looper.getThread().getName());
        }
    }

    /**
     * Returns true so the queue keeps this handler registered; it only throttles printer checks to
     * one per 180 s of uptime.
     */
    @Override
    public boolean queueIdle() {
        long time = SystemClock.uptimeMillis();
        if (time - lastCheckPrinterTime >= Constants.LOOPER_VALID_CHECK_TIME) {

            resetPrinter();
            lastCheckPrinterTime = time;
        }
        return true;
    }

    /**
     * Below API 23 the queue is read from the looper's mQueue field by reflection, because
     * Looper.getQueue is unavailable there.
     */
    private synchronized void removeIdleHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            looper.getQueue().removeIdleHandler(this);
        } else {
            try {
                MessageQueue queue = (MessageQueue) ReflectUtils.get(looper.getClass(), "mQueue", looper);
                queue.removeIdleHandler(this);
            } catch (Exception e) {
                Log.e(TAG, "[removeIdleHandler] %s", e);
            }
        }
    }

    private synchronized void addIdleHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            looper.getQueue().addIdleHandler(this);
        } else {
            try {
                MessageQueue queue = (MessageQueue) ReflectUtils.get(looper.getClass(), "mQueue", looper);
                queue.addIdleHandler(this);
            } catch (Exception e) {
                Log.e(TAG, "[removeIdleHandler] %s", e);
            }
        }
    }



    class LooperPrinter implements Printer {
        public Printer origin;
        /**
         * Holds the result of the most recent line check only.
         */
        boolean isValid = false;

        LooperPrinter(Printer printer) {
            this.origin = printer;
        }

        @Override
        public void println(String x) {
            if (null != origin) {
                origin.println(x);
                if (origin == this) {
                    AnrLog.e(TAG, "Origin Printer equals this");
                    return;
                }
            }
            // Looper logs ">>>>> Dispatching" before and "<<<<< Finished" after each message.
            isValid = x.charAt(0) == '>' || x.charAt(0) == '<';
            if (!isValid) {
                AnrLog.e(TAG, "[println] Printer is inValid! x:%s", x);
                return;
            }
            recordMG(x.charAt(0) == '>', x);

        }

    }
    /**
     * Posting moves all timing state onto the history thread, so the main thread only pays for a
     * post. Times are taken when the event is processed there and include its queueing delay.
     */
    private void recordMG(boolean isBegin,String x){
        historyMsgDumpHandler.post(() -> dispatch(isBegin,x));
    }

    private void dispatch(boolean isBegin, String x) {
        if (isBegin) {
            historyMsgDumpHandler.postDelayed(hugeMessageDumpRunnable, Constants.HUGE_MESSAGE_DUMP_DELAY);

            messageStartTime = System.currentTimeMillis();
            // With the previous end at 1000 and this begin at 2500, the gap of 1500 meets the 1000
            // ms threshold and is recorded as Idle. A gap of 800 is not recorded.
            int idleMessageCount = (int) (messageStartTime - lastMessageEndTime);
            if (lastMessageEndTime != 0 && idleMessageCount >= Constants.IDLE_MESSAGE_DURATION) {
                slidingWindow.enqueueMQ(SlidingMessageType.Idle,idleMessageCount,-1,null);
            }
            // Message ids in this range are recorded as system messages of the activity thread handler.
            Pattern pattern = Pattern.compile(":\\s(\\d+)");
            Matcher matcher = pattern.matcher(x);
            String id = "";
            if (matcher.find()) {
                id = matcher.group(1);
                if (!TextUtils.isEmpty(id)) {
                    int msgId = Integer.parseInt(id);
                    if (msgId >= 110 && msgId <= 171) {
                        activityThreadHandleId = msgId;
                    } else {
                        activityThreadHandleId = 0;
                    }
                } else {
                    activityThreadHandleId = 0;
                }
            }
        } else {
            // Cancels the pending stack dump so it never fires for a message that has already
            // ended.
            historyMsgDumpHandler.removeCallbacks(hugeMessageDumpRunnable);

            lastMessageEndTime = System.currentTimeMillis();
            int cost = (int) (lastMessageEndTime - messageStartTime);

            // System messages are always recorded, with whatever stack was captured, which is null
            // when the dump did not run.
            if (activityThreadHandleId != 0) {
                slidingWindow.enqueueMQ(SlidingMessageType.System,cost,activityThreadHandleId,hugeMsgStackTrace);
                hugeMsgStackTrace = null;
            } else {
                // A 120 ms message is recorded as Normal. A message between 280 and 299 ms may
                // already have a stack, which is dropped here.
                if (cost < Constants.HUGE_MESSAGE_COST_THRESHOLD) {
                    slidingWindow.enqueueMQ(SlidingMessageType.Normal,cost,-1,null);
                    hugeMsgStackTrace = null;
                } else {
                    // A 350 ms message with a captured stack becomes a Huge entry. Without a
                    // stack, the message is not recorded at all.
                    if (!TextUtils.isEmpty(hugeMsgStackTrace)) {

                        slidingWindow.enqueueMQ(SlidingMessageType.Huge,cost,-1,hugeMsgStackTrace);
                        hugeMsgStackTrace = null;
                    }
                }

            }
        }
    }
}

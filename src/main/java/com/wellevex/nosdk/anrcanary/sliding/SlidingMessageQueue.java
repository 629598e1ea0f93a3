package com.wellevex.nosdk.anrcanary.sliding;

import com.wellevex.nosdk.anrcanary.constants.Constants;
import com.wellevex.nosdk.anrcanary.util.AnrLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SlidingMessageQueue {

    private static final String TAG = "AnrCanary.SlidingMessageQueue";
    private final Queue<M> mHistoryMQ = new ConcurrentLinkedQueue<>();
    private volatile int mHistoryMQTotalSpentTime = 0;//The time consuming statistics of historical message queue, used to obtain queue elements

    /**
     * From the tail of the queue to collect message data, up to the total time-consuming time considered as ANR, to obtain the historical message queue
     */
    public void enqueue(M messageInfo) {
        // The offer, the running total and the trimming must change together. The queue is
        // thread-safe per call, but the sum is not.
        synchronized (this) {
            try {
                mHistoryMQ.offer(messageInfo);
                mHistoryMQTotalSpentTime += messageInfo.w;
                // Drops the oldest entries until the summed cost is at most 20000 ms, so the
                // history covers about the last 20 s. For example, a total of 20150 with a 400
                // head becomes 19750 after one poll.
                while (!mHistoryMQ.isEmpty() && mHistoryMQTotalSpentTime > Constants.MAX_SLIDING_WINDOW_DURATION) {
                    M tmp = mHistoryMQ.poll();
                    // getHistoryMQ() exposes the live queue, so poll can return null even after
                    // isEmpty returned false.
                    if (null == tmp) {
                        continue;
                    }
                    mHistoryMQTotalSpentTime -= tmp.w;
                }
            } catch (Exception e) {
                AnrLog.e(TAG, e.getMessage());
            }
        }
    }

    public Queue<M> getHistoryMQ() {
        // Returns the live queue, not a copy, so callers see later additions and removals.
        return mHistoryMQ;
    }

    public void clear() {
        synchronized (this) {
            mHistoryMQ.clear();
            mHistoryMQTotalSpentTime = 0;
        }
    }

    /**
     * Description：Message data model
     */
    public static class M {

        //Message type
        public String t;

        //Message time-consuming, if it is a normal message, count the total time-consuming of all messages of that type
        public int w;

        //Message count
        public int c;

        //System value passed in with the message
        public int a;

        //Stack information
        public String s;

        /**
         * Cost, count and system start at zero, so this entry adds nothing to the 20000 ms budget.
         */
        public M(String type, String stackTrace) {
            this.t = type;
            this.w = 0;
            this.c = 0;
            this.a = 0;
            this.s = stackTrace;
        }


        public M(String type, int cost, int count, int system, String stackTrace) {
            this.t = type;
            this.w = cost;
            this.c = count;
            this.a = system;
            this.s = stackTrace;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Message Info (Type) ").append(t).append(", (Count) ").append(c).append(", (Cost) ").append(w).append(", (System) ").append(a).append(", (StackTrace) ").append(s);
            return builder.toString();
        }

    }
}

package com.wellevex.nosdk.anrcanary.sliding;

import java.util.Queue;

public class SlidingWindow {

    private int mNormalMQSpentTime = 0;
    private int mNormalMQCount = 0;

    private final SlidingMessageQueue mQueue = new SlidingMessageQueue();

    public void enqueueMQ(SlidingMessageType type, int cost, int system, String stackTrace) {
        switch (type) {
            case Normal:
                mNormalMQSpentTime += cost;
                mNormalMQCount++;
                // After the normal message queue accumulates to 300 ms, it will be sent to the message queue of the [History Message Queue]
                if (mNormalMQSpentTime >= 300) {
                    mQueue.enqueue(new SlidingMessageQueue.M(type.name(), mNormalMQSpentTime, mNormalMQCount, system, stackTrace));
                    mNormalMQSpentTime = 0;
                    mNormalMQCount = 0;
                }
                break;

           // The message queue that is not normal ~~ also needs to clear the [normal message queue] and then join the [historical message queue]
            case Current:
            case Huge:
            case Idle:
            case System:
            case IdleH:
                // Flushes the pending normal batch first so history keeps arrival order. The
                // flushed batch has system -1 and a null stack.
                if (mNormalMQCount > 0) {
                    mQueue.enqueue(new SlidingMessageQueue.M(SlidingMessageType.Normal.name(), mNormalMQSpentTime, mNormalMQCount, -1, null));
                    mNormalMQSpentTime = 0;
                    mNormalMQCount = 0;
                }
                // Non-normal messages keep their own cost with a count of 1.
                mQueue.enqueue(new SlidingMessageQueue.M(type.name(), cost, 1, system, stackTrace));
                break;
        }
    }

    public Queue<SlidingMessageQueue.M> getMQ() {
        return mQueue.getHistoryMQ();
    }

    public void clear() {
        mQueue.clear();
    }
}

package com.wellevex.nosdk.anrcanary.constants;

/**
 * Constants.
 */
public class Constants {

    /**
     * Constant of max sliding window message duration.
     */
    public static final int MAX_SLIDING_WINDOW_DURATION = 20 * 1000;
    /**
     * Constant of cost threshold for huge message.
     */
    public static final int HUGE_MESSAGE_COST_THRESHOLD = 300;
    /**
     * Constant of default IDLE message threshold duration.
     */
    public static final int IDLE_MESSAGE_DURATION = 1000;
    /**
     * Constant of huge message dump delay duration.
     */
    public static final int HUGE_MESSAGE_DUMP_DELAY = HUGE_MESSAGE_COST_THRESHOLD - 20;
    /**
     * Constant of looper valid check duration.
     */
    public static final long LOOPER_VALID_CHECK_TIME = 180_000L;
}

/*
 * Advances a CountDownProgressBar by one tick: it updates the elapsed time, sweep angle and shown
 * count, and reposts itself until totalTime is reached. At the end it runs and clears the
 * completion runnable, then redraws.
 */
package com.wellevex.crosspromotion.view;

/**
 * Count down runnable
 */
public final class ProgressTicker implements Runnable {

    public final CountDownProgressBar bar;

    public ProgressTicker(CountDownProgressBar progressBar) {
        bar=progressBar;
    }

    @Override
    public final void run() {
        bar.elapsedTime = bar.elapsedTime + bar.tickInterval;
        bar.sweepAngle = (((float) bar.elapsedTime) * bar.maxAngle) / ((float) bar.totalTime);
        // For example, total 5000, elapsed 1000 and step 1000 give 4000/1000 + 1 = 5.
        bar.countDownValue = (int) (((bar.totalTime - bar.elapsedTime) / bar.stepMillis) + 1L);
        if (bar.elapsedTime < bar.totalTime) {
            bar.postDelayed(this, bar.tickInterval);
        } else {
            Runnable runnable = bar.runnable;
            if (runnable != null) {
                runnable.run();
            }
            bar.runnable = null;
        }
        bar.invalidate();
    }
}

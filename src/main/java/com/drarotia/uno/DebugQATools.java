/*
 * Freezes the app's main thread for testing: a static handler tied to the main looper is given a
 * task whose nested loop makes about 10^18 sine calls.
 */
package com.drarotia.uno;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DebugQATools {
    final static private String TAG = "Unity";

    /**
     * Tied to the main looper, so the posted work runs on the UI thread whichever thread calls
     * MakeANR.
     */
    final static private Handler s_handler = new Handler(Looper.getMainLooper());

    // Blocks the main thread with a busy loop so that the app stops responding.
    static public void MakeANR() {
        // post returns at once, so the caller is not blocked; the main thread stalls only when it
        // reaches this task.
        s_handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Logs whether the task really runs on the main thread.
                        Log.d(TAG, "!!! isMainThread: " + ((Looper.myLooper() == Looper.getMainLooper())));
                        float sum = 0;
                        for(int i = 0; i < 1000000000; ++i) {
                            for(int j = 0; j < 1000000000; ++j) {
                                sum += Math.sin(j);
                            }
                        }
                        Log.d(TAG, "!!! sum: " + sum);
                    }
                }
        );
    }
}

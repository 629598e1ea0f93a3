/*
 * Fetches a server sample rate once, caches it in SharedPreferences and hands it to each callback
 * queued in c during the fetch. Field a holds the state, and b_2 ends the fetch through the two
 * static a methods. These take the same monitor as registration, so no callback can join the queue
 * after it has been drained. On failure the state goes back to idle, so the next registration
 * retries. On success it moves to 3, and later callers read the stored float at once.
 */
package com.belrorix.corekit.config;

import android.content.SharedPreferences;

import com.belrorix.corekit.internal.i;

import java.util.ArrayList;

import retrofit2.Call;

public final class c_2 {

  private SharedPreferences d;
  private ConfigClient b;
  // 1 = idle, 2 = fetching, 3 = sample rate stored
  private int a;
  private ArrayList<ServerSampleRateCallback> c;

  public c_2(ConfigClient configClient, SharedPreferences preferences) {
    this.b = configClient;
    this.a = 1;
    this.c = new ArrayList<>();
    this.d = preferences;
  }

  public final synchronized void a(ServerSampleRateCallback callback) {
    if (a == 3) {
      try {
        float sampleRate = d.getFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", 0.0f);
        callback.onServerSampleRateAvailable((double) sampleRate);
      } catch (final ClassCastException cce) {
        // TODO: just swallow it?
      }
    } else if (2 == a) {
      c.add(callback);
    } else {
      c.add(callback);
      a = 2;
      // Only the idle state starts a request, so at most one fetch is in flight. Callbacks
      // arriving meanwhile just queue.
      final Call call = b.fetchConfig(new i(new a_2()));
      call.enqueue(new b_2(this));
    }
  }

  /**
   * Applies the same [0, 1] check as b_2. An out-of-range value is dropped, and this path never
   * changes the state or runs any callback.
   */
  public final void a(final double sampleRate) {
    if (sampleRate >= 0.0 && sampleRate <= 1.0) {
      this.d.edit().putFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", (float) sampleRate).apply();
    }
  }

  static void a(c_2 fetcher) {
    synchronized (fetcher) {
      fetcher.a = 1;
      for (ServerSampleRateCallback callback : fetcher.c) {
        callback.onServerSampleRateFailure();
      }
      fetcher.c.clear();
    }
  }

  static void a(c_2 fetcher, double sampleRate) {
    synchronized (fetcher) {
      fetcher.d.edit().putFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", (float) sampleRate).apply();
      fetcher.a = 3;
      for (ServerSampleRateCallback callback : fetcher.c) {
        callback.onServerSampleRateAvailable(sampleRate);
      }
      fetcher.c.clear();
    }
  }
}

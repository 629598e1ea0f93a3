package com.google.android.livesharing;

import com.google.android.gms.internal.meet_coactivities.zzfo;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/** Clients can obtain {@link LiveSharingClient} instance from the factory. */
public final class LiveSharingClientFactory {
  /** Returns {@link LiveSharingClient} instance. The same instance is returned on each call. */
  public static LiveSharingClient getClient() {
    return getClient(Optional.empty(), Optional.empty());
  }

  /**
   * Returns {@link LiveSharingClient} instance optionally using specified {@code executorService}
   * and {@code scheduledExecutorService}. The first call creates the instance.
   */
  public static LiveSharingClient getClient(
      Optional<ExecutorService> executorService,
      Optional<ScheduledExecutorService> scheduledExecutorService) {
    // Fast path without locking. The volatile field makes a client published by another thread
    // visible here.
    if (client.isPresent()) {
      return (LiveSharingClient) client.get();
    }
    synchronized (lock) {
      // Check again under the lock so two racing first calls create only one client. Executors
      // passed on later calls are ignored.
      if (client.isPresent()) {
        return (LiveSharingClient) client.get();
      }
      client = Optional.of(new zzfo(executorService, scheduledExecutorService));
      return (LiveSharingClient) client.get();
    }
  }

  private LiveSharingClientFactory() {}

  private static final Object lock = new Object();
  private static volatile Optional client = Optional.empty();
}

package com.google.android.livesharing;

import java.time.Duration;

/**
 * Represents Watch Together session.
 *
 * <p>Client applications forward media-related events to this interface.
 */
public interface CoWatchingSession {
  /** Maximum playout rate supported. */
  double MAX_PLAYOUT_RATE = 2.0;

  /** Maximum number of {@link #notifySeekToTimestamp} notifications that can be sent per second. */
  double MAX_SEEKS_PER_SECOND = 0.9;

  /** Notifies the session that the current media was changed to the specified one. */
  void notifySwitchedToMedia(
      String currentMediaId, String currentMediaLang, Duration playbackTimestamp);

  /**
   * Notifies the session about seek to the specified timestamp.
   *
   * @param playbackTimestamp position in the media timeline to seek to
   */
  void notifySeekToTimestamp(Duration playbackTimestamp);

  /**
   * Notifies the session that the current media starts switching / buffering.
   *
   * @param playbackTimestamp current position in the media timeline
   */
  void notifyBuffering(Duration playbackTimestamp);

  /**
   * Notifies the session that current media is ready for playback.
   *
   * @param playbackTimestamp current position in the media timeline
   */
  void notifyReady(Duration playbackTimestamp);

  /** Notifies the session that media playout ended. */
  void notifyEnded(Duration playbackTimestamp);

  /**
   * Notifies session that the pause state changed.
   *
   * @param isPaused {@code true} if paused, {@code false} otherwise
   * @param playbackTimestamp current position in the media timeline
   */
  void notifyPauseState(boolean isPaused, Duration playbackTimestamp);

  /**
   * Notifies the session that playout rate changed.
   *
   * @param playoutRate playback speed
   */
  void notifyPlayoutRate(double playoutRate);
}

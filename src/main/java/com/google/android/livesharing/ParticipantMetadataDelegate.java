package com.google.android.livesharing;

import java.util.Set;

/**
 * Handler of updates originated from other session participants.
 */
public interface ParticipantMetadataDelegate {
  /**
   * Handles updated metadata set for participants from the session.
   *
   * @param metadata metadata of the session participants
   */
  void onParticipantMetadataUpdated(Set<Byte[]> metadata);
}

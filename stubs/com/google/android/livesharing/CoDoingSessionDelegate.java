/*
 * Plain stand-in for Meet's co-doing delegate (Meet is a host program, not rebuilt): Meet asks it for
 * the state to share and tells it the state others share.
 */
package com.google.android.livesharing;

import java.util.Optional;

public interface CoDoingSessionDelegate {
    Optional<CoDoingState> onCoDoingStateQuery();

    void onCoDoingStateChanged(CoDoingState coDoingState);
}

/* Plain stand-in for Play Games' RecallClient (see PlayGames): one recall session per process, as the signed-in player's. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class RecallClient {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public Task<RecallAccess> requestRecallAccess() {
        return PlayGames.signedIn ? PlayGames.done(new RecallAccess(SESSION_ID), null)
                : PlayGames.done(null, new ApiException(4, "SIGN_IN_REQUIRED"));
    }
}

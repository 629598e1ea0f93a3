/* Plain stand-in for Play Games' RecallClient (see PlayGames). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class RecallClient {
    public Task<RecallAccess> requestRecallAccess() {
        return PlayGames.signedIn ? PlayGames.done(new RecallAccess(UUID.randomUUID().toString()), null)
                : PlayGames.done(null, new ApiException(4, "SIGN_IN_REQUIRED"));
    }
}

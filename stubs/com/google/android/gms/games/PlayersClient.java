/* Plain stand-in for Play Games' PlayersClient (see PlayGames). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.signedIn ? PlayGames.done(new Player(), null) : PlayGames.done(null, new ApiException(4, "SIGN_IN_REQUIRED"));
    }
}

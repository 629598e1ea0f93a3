/* Plain stand-in for Play Games' GamesSignInClient (see PlayGames). */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.done(new AuthenticationResult(PlayGames.signedIn), null);
    }

    /**
     * Succeeds at once with no sign-in screen, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = true;
        return isAuthenticated();
    }
}

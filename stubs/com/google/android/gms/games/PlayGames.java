/*
 * Plain stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the device's test
 * player is signed in once the SDK is initialised (or after signIn), the recall session is a fresh
 * id for the project's server, and achievements are kept per process from the definitions a test
 * or the start example gives (AchievementsClient.define). Results are Tasks whose listeners run
 * on the main thread.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PlayGames {
    static boolean signedIn;

    static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (error != null) source.setException(error);
        else source.setResult(result);
        return source.getTask();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient();
    }
}

/* Plain stand-in for Play Games' PlayGamesSdk: initialising signs the device's test player in (see PlayGames). */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
        PlayGames.signedIn = true;
    }
}

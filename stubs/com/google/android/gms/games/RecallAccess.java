/* Plain stand-in for Play Games' RecallAccess: a fresh recall session id (see PlayGames). */
package com.google.android.gms.games;

public final class RecallAccess {
    private final String sessionId;

    RecallAccess(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}

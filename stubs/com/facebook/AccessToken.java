/* Plain stand-in for the Facebook SDK's AccessToken (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Extends the current token by the 60 days a refresh grants. */
    public static synchronized void refreshCurrentAccessTokenAsync() {
        // Only moves the expiry forward, at once and without a network call; the SDK asks the
        // server and replaces the current token later.
        if (current != null) current.expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /**
     * Same as isExpired here; the SDK checks a separate data-access expiry time.
     */
    public boolean isDataAccessExpired() {
        return isExpired();
    }
}

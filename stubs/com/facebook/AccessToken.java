/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken (no Facebook service here). Tokens are
 * made by the stand-in's login (FacebookSdk.logIn).
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    /** The token of the last login, or null when nobody has logged in. */
    public static AccessToken getCurrentAccessToken() {
        // Only logIn sets this; no token is restored from a cache, as the SDK does.
        return current;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (no Facebook service here). It also
 * holds the stand-in's sign-in service: nobody is signed in to Facebook until a caller (a test)
 * calls setAccount; login, the "me" request and the dialogs then answer from that account.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FacebookSdk {
    static String accountId;
    static String accountName;
    static String accountEmail;
    private static List<String> friendIds;
    private static int tokenCount;

    public static void sdkInitialize(Context context) {
        // Only logs; the SDK's sdkInitialize reads the app id from the manifest and sets the SDK
        // up.
        Log.d("FacebookSdk", "sdkInitialize");
    }

    /** Test hook: signs this account in to the stand-in Facebook; any current token is dropped. */
    public static void setAccount(String id, String name, String email, String... friendIds) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        FacebookSdk.friendIds = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(friendIds)));
        AccessToken.current = null;
    }

    /** Test hook: nobody is signed in any more, and there is no current token. */
    public static void clearAccount() {
        accountId = null;
        accountName = null;
        accountEmail = null;
        friendIds = null;
        AccessToken.current = null;
    }

    /**
     * The stand-in's login (run by LoginButton through LoginManager): with an account signed in,
     * makes a new current token with these permissions and returns it; with none, returns null.
     */
    public static AccessToken logIn(Collection<String> permissions) {
        if (accountId == null) {
            return null;
        }
        AccessToken.current = new AccessToken("fbtoken-" + accountId + "-" + (++tokenCount), accountId, permissions);
        return AccessToken.current;
    }

    /** The signed-in account's id, or null when nobody is signed in. */
    public static String getAccountId() {
        return accountId;
    }

    /** The signed-in account's friend ids, or null when nobody is signed in. */
    public static List<String> getFriendIds() {
        return friendIds;
    }
}

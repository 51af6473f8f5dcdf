/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (no Facebook service here). It
 * keeps the registered login callback; LoginButton's click runs logIn, which answers that
 * callback directly: onSuccess when an account is signed in to the stand-in, else onCancel.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // callbackManager is ignored; the SDK registers the callback with it, to be answered
        // through onActivityResult.
        this.callback = callback;
    }

    /** The stand-in's login with these read permissions (called by LoginButton's click). */
    public void logIn(Collection<String> permissions) {
        AccessToken token = FacebookSdk.logIn(permissions);
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }
}

/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog (no Facebook
 * service here). show() answers the registered callback directly: with an account signed in to
 * the stand-in, onSuccess with that account's friend ids as the recipients; with none, onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final class Result {
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow() {
        return true;
    }

    public void show(GameRequestContent content) {
        if (callback == null) {
            return;
        }
        List<String> friendIds = FacebookSdk.getFriendIds();
        if (friendIds == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Result(friendIds));
        }
    }
}

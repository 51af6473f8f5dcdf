/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (no Facebook service
 * here). show() answers the registered callback directly: with an account signed in to the
 * stand-in, onSuccess with a new post id ("<account id>_<n>"); with none, onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode {
        FEED
    }

    private static int postCount;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The manager goes unused; the SDK routes results through it from onActivityResult, here
     * show() calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content, Mode mode) {
        if (callback == null) {
            return;
        }
        String accountId = FacebookSdk.getAccountId();
        if (accountId == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Sharer.Result(accountId + "_" + (++postCount)));
        }
    }
}

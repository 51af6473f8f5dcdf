/*
 * Handles the reply to a password reset, which on success leaves the user logged in. onSuccess
 * maps the body to a User. With error code 0 it closes the account window, saves the login, clears
 * the guest flag and calls loginSuccess. Any other code toasts the server message and passes that
 * user to loginFail. It covers all three failure overloads of JsonHttpResponseHandler, so a failed
 * request ends the same way whether its error body was an object, an array or raw text.
 */
package com.talrevik.sdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.User;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

class ResetPasswordTaskResponseHandler extends JsonHttpResponseHandler {
    /**
     * Set once by the constructor; every handler method reads its dialog, callback and context.
     */
    final SDKAPITasks.ResetPasswordTask task;

    ResetPasswordTaskResponseHandler(SDKAPITasks.ResetPasswordTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        try {
            // A mapping exception is logged and leaves user null, which leads to the
            // loginFail(null) branch.
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("ResetPasswordTask", e.getMessage());
        }
        // When the body cannot be parsed, the callback hears loginFail(null).
        if (user != null) {
            // Only error code 0 counts as success; any other value keeps the user out of storage.
            if (user.getErrorCode() == 0) {
                AccountUtils.getInstance().closeWindow(task.context);
                // The save uses SDKUtils' application context, not task.context, and runs after
                // the window is closed.
                TalreVikGeneraryUsing
                        .saveLoginUser(SDKUtils.getInstance().appContext,
                                user.getLoginName(), user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                // false records the reset account as not a guest.
                TalreVikGeneraryUsing.setGuestFlag(
                        SDKUtils.getInstance().appContext, false);
                if (task.callback != null) {
                    task.callback.loginSuccess(user);
                }
            } else {
                // The toast appears whether or not a callback is set.
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (task.callback != null) {
                    task.callback.loginFail(user);
                }
            }
        } else if (task.callback != null) {
            task.callback.loginFail(null);
        }
        // Dismissed after any callback on every success branch.
        task.pdialog.dismiss();
    }

    /**
     * Every failure overload dismisses the dialog and tells the callback loginFail(null).
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        // Each overload lets the base class handle the failure before dismissing the dialog.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.loginFail(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.loginFail(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.loginFail(null);
    }
}

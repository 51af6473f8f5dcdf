/*
 * Turns the backend's JSON reply to an e-mail login into calls on the login task's callback.
 * onSuccess maps the body to a User and branches three ways: the parse failed, the error code is
 * non-zero, or the login succeeded. The two onFailure overloads cover replies that never reached
 * that point. Every path dismisses the task's progress dialog, and every callback call is skipped
 * when the task has none.
 */
package com.talrevik.sdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.constant.SDKConstant;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.User;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the reply to an e-mail login. Success closes the account window and stores the login as
 * a non-guest before loginSuccess fires.
 */
class UserLoginTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Shared with the task: its context, callback and progress dialog are read from here on every
     * reply.
     */
    final SDKAPITasks.UserLoginTask task;

    UserLoginTaskResponseHandler(SDKAPITasks.UserLoginTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        try {
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("UserLoginTask", e.getMessage());
        }
        // A body Gson could not map leaves user null; the game then gets a fresh User whose only
        // set field is the RC_PLATFORM_LOGIN_FAIL code.
        if (user == null) {
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        } else {
            // Error code 0 is success; any other code is a backend refusal, and its message is
            // shown as a toast before loginFail gets the parsed user.
            if (user.getErrorCode() == 0) {
                AccountUtils.getInstance().closeWindow(task.context);
                // Saves through the activity kept by SDKUtils.onInit rather than task.context, so
                // init must have run before a login reply arrives.
                TalreVikGeneraryUsing
                        .saveLoginUser(SDKUtils.getInstance().appContext,
                                user.getLoginName(), user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                TalreVikGeneraryUsing.setGuestFlag(
                        SDKUtils.getInstance().appContext, false);
                if (task.callback != null)
                    task.callback.loginSuccess(user);
            } else {
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (task.callback != null)
                    task.callback.loginFail(user);
            }
        }
        // Dismissed only after the callback has run, on all three onSuccess branches.
        task.pdialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.loginFail(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.loginFail(null);
    }
}

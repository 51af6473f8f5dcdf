/*
 * Handles the reply to a full registration and reports it to the task's callback. onSuccess maps
 * the body to a User. With error code 0 it saves the login, clears the guest flag, closes the
 * account window and calls loginSuccess, in that order. Other codes toast the server message and
 * pass the user to loginFail. A body that maps to no user gives loginFail a placeholder with
 * RC_PLATFORM_LOGIN_FAIL. Transport failures dismiss the dialog and send loginFail(null).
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

class RegisterTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Set once by the constructor; every method reads the task's dialog, callback and context.
     */
    final SDKAPITasks.RegisterTask task;

    RegisterTaskResponseHandler(SDKAPITasks.RegisterTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        try {
            // Exceptions from mapping are logged and leave user null.
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("RegisterTask", e.getMessage());
        }
        // With no user, the callback gets a new User that has only the failure code set.
        if (user == null) {
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        } else {
            if (user.getErrorCode() == 0) {
                // Saving and clearing the guest flag run before the window closes, the reverse of
                // the quick-login order.
                TalreVikGeneraryUsing
                        .saveLoginUser(SDKUtils.getInstance().appContext,
                                user.getLoginName(), user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                // false marks the saved login as not a guest.
                TalreVikGeneraryUsing.setGuestFlag(
                        SDKUtils.getInstance().appContext, false);
                AccountUtils.getInstance().closeWindow(task.context);
                if (task.callback != null)
                    task.callback.loginSuccess(user);
            } else {
                // The toast does not depend on whether a callback is set.
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (task.callback != null)
                    task.callback.loginFail(user);
            }
        }

        // Dismissed only after the callback has returned.
        task.pdialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        // Both failure overloads dismiss first and report null as the user.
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

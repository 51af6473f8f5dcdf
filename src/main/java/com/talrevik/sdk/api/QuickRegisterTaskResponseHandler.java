/*
 * Handles the reply to a quick registration, which on success both logs the new account in and
 * marks it as a guest. onSuccess maps the body to a User. With error code 0 it closes the account
 * window, saves the login, sets the guest flag to true and calls loginSuccess. Any other code
 * toasts the server message and passes that user to loginFail. Unlike the login handlers, every
 * failure here, from parsing or transport, reaches loginFail as a placeholder User carrying
 * RC_PLATFORM_LOGIN_FAIL, never null. The progress dialog is dismissed last on success and first
 * on failure.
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

class QuickRegisterTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Set once by the constructor; it is the source of the dialog, callback and context used
     * below.
     */
    final SDKAPITasks.QuickRegisterTask task;

    QuickRegisterTaskResponseHandler(SDKAPITasks.QuickRegisterTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        try {
            // A parse exception is logged and swallowed, leaving user null for the branch below.
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("QuickRegisterTask", e.getMessage());
        }
        // An unmappable body is reported with a new User that has only the failure code set.
        if (user == null) {
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        } else {
            if (user.getErrorCode() == 0) {
                // The window closes before the login is saved.
                AccountUtils.getInstance().closeWindow(task.context);
                // The login is saved and the guest flag set whether or not a callback exists.
                TalreVikGeneraryUsing
                        .saveLoginUser(
                                SDKUtils.getInstance().appContext,
                                user.getLoginName(),
                                user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                // true marks the saved login as a guest; the register and password handlers pass
                // false instead.
                TalreVikGeneraryUsing.setGuestFlag(
                        SDKUtils.getInstance().appContext, true);
                if (task.callback != null)
                    task.callback.loginSuccess(user);
            } else {
                // The toast is shown even when there is no callback to receive loginFail.
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (task.callback != null)
                    task.callback.loginFail(user);
            }
        }

        // Dismissed after any callback, whichever branch ran.
        task.pdialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        task.pdialog.dismiss();
        // u is only built when a callback exists to receive it, so it stays null otherwise.
        User u = null;
        if (task.callback != null) {
            u = new User();
            u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
            task.callback.loginFail(u);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        // The dialog is dismissed first, then the same placeholder failure as the other overload
        // is sent.
        task.pdialog.dismiss();
        User u = null;
        if (task.callback != null) {
            u = new User();
            u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
            task.callback.loginFail(u);
        }
    }
}

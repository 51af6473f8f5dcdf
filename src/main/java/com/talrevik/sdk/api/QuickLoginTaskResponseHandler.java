/*
 * Handles the reply to a quick login and reports the outcome to the task's callback as a User.
 * onSuccess parses the body. Error code 0 closes the account window, saves the login in the
 * application context and calls loginSuccess. Other codes show the server message and call
 * loginFail with that user. An unparseable body yields a placeholder User with
 * RC_PLATFORM_LOGIN_FAIL. Both failure overloads dismiss the dialog and send loginFail(null). The
 * progress dialog is always dismissed at the end of success and at the start of failure.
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

class QuickLoginTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Set once by the constructor and read by every callback method for its dialog, callback and
     * context.
     */
    final SDKAPITasks.QuickLoginTask task;

    QuickLoginTaskResponseHandler(SDKAPITasks.QuickLoginTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        // Any exception while mapping the body is logged and leaves user null.
        try {
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("QuickLoginTask", e.getMessage());
        }
        // A null user means the body could not be mapped; the callback gets a fresh User whose
        // only set field is the failure code.
        if (user == null) {
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        } else {
            if (user.getErrorCode() == 0) {
                // The window is closed first, then the login is saved, then the callback runs.
                AccountUtils.getInstance().closeWindow(task.context);
                TalreVikGeneraryUsing
                        .saveLoginUser(SDKUtils.getInstance().appContext,
                                user.getLoginName(), user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                if (task.callback != null)
                    task.callback.loginSuccess(user);
            } else {
                // A nonzero code shows its message as a toast whether or not a callback is set.
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (task.callback != null)
                    task.callback.loginFail(user);
            }
        }
        // Any exception from dismiss is caught and ignored, so it cannot escape onSuccess after
        // the callback has already run.
        try {
            task.pdialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        // The dialog is dismissed before the callback hears loginFail(null).
        task.pdialog.dismiss();
        if (task.callback != null) {
            task.callback.loginFail(null);
        }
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

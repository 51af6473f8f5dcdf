/*
 * Handles the reply to an account binding request, reporting to the task's callback only when
 * SDKUtils.isLogin() is false. With error code 0 the handler always closes the account window,
 * saves the login and clears the guest flag. A nonzero code always shows the server message as a
 * toast. In the false state the callback gets loginSuccess, loginFail with the parsed user, or a
 * placeholder User carrying RC_PLATFORM_LOGIN_FAIL for an unparseable body or any of the three
 * transport failures. In the true state no callback is made, and only the dialog is dismissed.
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

import org.json.JSONArray;
import org.json.JSONObject;

class UserBindTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Set once by the constructor; its dialog, callback and context are shared by every method.
     */
    final SDKAPITasks.UserBindTask task;

    UserBindTaskResponseHandler(SDKAPITasks.UserBindTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        User user = null;
        try {
            // A mapping exception is logged and leaves user null.
            user = new Gson().fromJson(response.toString(), User.class);
        } catch (Exception e) {
            Log.e("UserBindTask", e.getMessage());
        }
        // When isLogin() is true, a null user produces nothing but the dismiss at the end.
        if (user == null) {
            if (SDKUtils.getInstance().isLogin()) {//绑定
            } else {//登录
                if (task.callback != null) {
                    User u = new User();
                    u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                    task.callback.loginFail(u);
                }
            }
        } else {
            // Only error code 0 reaches the save; other codes leave stored login data untouched.
            if (user.getErrorCode() == 0) {
                AccountUtils.getInstance().closeWindow(task.context);
                TalreVikGeneraryUsing
                        .saveLoginUser(SDKUtils.getInstance().appContext,
                                user.getLoginName(), user.getUserId(),
                                TalreVikGeneraryUsing
                                        .getThirdLoginInfo(user.getThird()),
                                user.getToken(), user.getFormalBind(),
                                user.getEmail(), user.getStatus());
                // false marks the bound account as not a guest, whatever the login state.
                TalreVikGeneraryUsing.setGuestFlag(
                        SDKUtils.getInstance().appContext, false);
                // isLogin() is checked after the save, so a state the save changes is seen here.
                if (SDKUtils.getInstance().isLogin()) {//绑定
                } else {//登录
                    if (task.callback != null)
                        task.callback.loginSuccess(user);
                }
            } else {
                // The toast is shown in both states; only loginFail is gated.
                DialogUtils.showToast(task.context, user.getErrorMessage());
                if (SDKUtils.getInstance().isLogin()) {//绑定
                } else {//登录
                    if (task.callback != null)
                        task.callback.loginFail(user);
                }
            }
        }
        // Runs last on every success branch, including the silent ones.
        task.pdialog.dismiss();
    }


    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // The base class handles the failure first; then the dialog closes before the state check,
        // so it is dismissed even when no callback follows.
        task.pdialog.dismiss();
        if (SDKUtils.getInstance().isLogin()) {//绑定
        } else {//登录
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
        // Same as the text overload, for a failure with a JSON array body.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        task.pdialog.dismiss();
        if (SDKUtils.getInstance().isLogin()) {//绑定
        } else
        {//登录
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        // The dialog is dismissed first, then the same placeholder failure as the other overloads
        // is sent when isLogin() is false.
        task.pdialog.dismiss();
        if (SDKUtils.getInstance().isLogin()) {//绑定
        } else {//登录
            if (task.callback != null) {
                User u = new User();
                u.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
                task.callback.loginFail(u);
            }
        }
    }
}

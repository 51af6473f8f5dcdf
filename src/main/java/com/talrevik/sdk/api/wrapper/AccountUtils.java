/*
 * Holds one shared account-flow instance that stores the game's user callback and host Activity
 * and starts either the returning-user or the new-user login screen. Facebook logins, whether new
 * or from an existing token, fetch the profile fields through the Graph API and pass them to
 * SDKAPITasks.LoginWithThirdPartyAccount. That task reports to the callback stored by
 * initialization, so initialization must run before any Facebook login. closeWindow and the public
 * dialog field let login screens close themselves.
 */
package com.talrevik.sdk.api.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.LoginGuestActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    private static final String TAG = "AccountUtils";

    private static AccountUtils _instance = null;

    /**
     * Public so other screens can assign a dialog that closeWindow will dismiss along with the
     * activity.
     */
    public Dialog dialog = null;

    private TalreVikCallBack.UserCallBack paramCallbackListener;
    private Activity activity;

    private AccountUtils() {

    }

    /**
     * Two bad inputs are handled differently: null arguments only log, while an SDK that has not
     * been initialised also calls loginUnKnowException on the listener. The context must be an
     * Activity, or the cast below throws.
     */
    public void initialization(Context context, TalreVikCallBack.UserCallBack paramCallbackListener) {

        if (paramCallbackListener == null || context == null) {
            Log.e(TAG, "DoLogin Param null.");
            return;
        }

        if (!SDKUtils.getInstance().isInit()) {
            Log.e(TAG, "SDK is not init");
            if (paramCallbackListener != null) {
                paramCallbackListener.loginUnKnowException();
            }
            return;
        }

        // The callback is stored only after both checks pass, so a rejected call keeps any
        // listener set earlier.
        activity = (Activity) context;
        this.paramCallbackListener = paramCallbackListener;

        // 获取本地信息，判断这个用户进入游客还是新玩家
        String lastLoginUser = TalreVikGeneraryUsing.getLastLoginUser(context);
        // A non-empty stored last-login user opens LoginGuestActivity; otherwise
        // LoginNewUserActivity opens. Both use the same slide animation.
        if (!StringUtils.isEmpty(lastLoginUser)) {
            Intent intent = new Intent(activity, LoginGuestActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
        } else {
            Intent intent = new Intent(activity, LoginNewUserActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
        }
    }

    /**
     * The dialog is dismissed before the activity finishes, so it does not outlive its window. A
     * non-null context must be an Activity, or the cast throws.
     */
    public void closeWindow(Context activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (activity != null) {
            ((Activity) activity).finish();
        }
    }

    public TalreVikCallBack.UserCallBack getParamCallbackListener() {
        return paramCallbackListener;
    }


    /**
     * Asks the Graph API for id, name, email and token_for_business, then logs in with the
     * Facebook user ID and token taken from the access token.
     */
    private void requestFacebookAboutMe(final Context facebookContext, final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d(TAG, "=========" + response.toString());
                // A failed request (no network, expired token) has no object: every field is then
                // missing.
                if (object == null) object = new JSONObject();
                Log.d(TAG, "=========" + object.toString());

                // Each field starts as "" and stays so when its key is absent, so a user who
                // withheld email still logs in with an empty email.
                String nickName = "";
                String email = "";
                String token_for_business = "";
                try {
                    nickName = object.getString("name");
                } catch (JSONException e) {

                }

                try {
                    email = object.getString("email");
                } catch (JSONException e) {

                }
                try {
                    token_for_business = object.getString("token_for_business");
                } catch (JSONException e) {

                }
                // 登陆
                new SDKAPITasks.LoginWithThirdPartyAccount(facebookContext, paramCallbackListener)
                        .execute(SDKChannelEnum.getChannelId(SDKChannelEnum.AccountChannel.FACEBOOK),
                                accessToken.getUserId(), accessToken.getToken(), nickName, email, token_for_business);

            }
        });
        Bundle parameters = new Bundle();
        // Without this fields list the me request returns fewer profile fields, and the lookups
        // above would fall back to "".
        parameters.putString("fields", "id,name,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Only onSuccess moves the login forward; cancel and error are just logged, so the user
     * callback hears nothing in those cases.
     */
    public FacebookCallback<LoginResult> getLoginFacebookResult(final Context facebookContext) {
        return new FacebookCallback<LoginResult>() {
            // 注册 facebook 登录状态
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookAboutMe(facebookContext, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "Login Cancel cancel register/login");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "Login Cancel cancel register/login " + exception.getMessage());
            }
        };
    }

    /**
     * Skips the login dialog when a token is already held and goes straight to the profile request
     * and SDK login.
     */
    public void hasFacebookLogin(Context context, AccessToken currentAccessToken) {
        requestFacebookAboutMe(context, currentAccessToken);
    }

    public void release() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * callback and activity stored by initialization are shared by every caller.
     */
    public static AccountUtils getInstance() {
        if (_instance == null) {
            _instance = new AccountUtils();
        }
        return _instance;
    }

}

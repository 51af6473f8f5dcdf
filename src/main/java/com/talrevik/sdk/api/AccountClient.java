/*
 * Sends every account, init and push request. Each public method joins its fixed path to BASE_URL
 * and hands the caller's params and handler to HttpUtils.post. The methods return nothing, so the
 * reply and any failure reach only the given responseHandler. BASE_URL comes from the SDKUtils
 * config when the class is first touched, so that config must be loaded before the first call.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;

/**
 * Builds account endpoint URLs from the configured service base and posts form parameters to them.
 */
public class AccountClient {
    /**
     * Every path starts with '/', so a service URL that ends in '/' would give a double slash such
     * as "//sdk/init".
     */
    private static final String SDK_INIT_URL = "/sdk/init";
    private static final String USER_LOGIN_URL = "/user/login";
    private static final String USER_BIND_URL = "/user/bind";
    private static final String REGISTER_URL = "/user/register";
    private static final String QUICK_REGISTER_URL = "/user/quickregister";
    private static final String QUICK_LOGIN_URL = "/user/quicklogin";
    private static final String THIRD_PARTY_LOGIN_URL = "/user/thirdpartylogin";
    private static final String SEND_RESET_CODE_URL = "/user/sendresetcode";
    private static final String CONFIRM_RESET_CODE_URL = "/user/confirmresetcode";
    private static final String RESET_PASSWORD_URL = "/user/resetpassword";
    private static final String REVISE_PASSWORD_URL = "/user/revisepassword";
    private static final String EXT_DATA_URL = "/user/extdata";
    private static final String DEVICE_TOKEN_URL = "/push/devicetoken";
    private static final String NOTIFICATION_BY_ID_URL = "/push/notificationbyid";
    private static final String NOTIFICATION_BY_TYPE_URL = "/push/notificationbytype";
    /**
     * Read once, when the class is first initialized, like PaymentClient's.
     */
    private static final String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

    /**
     * The methods below differ only in their path; a new endpoint needs one constant and one
     * method of this shape.
     */
    public static void sdkInit(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(SDK_INIT_URL), params, responseHandler);
    }

    public static void userLogin(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(USER_LOGIN_URL), params, responseHandler);
    }

    public static void userBind(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(USER_BIND_URL), params, responseHandler);
    }

    public static void registerUser(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(REGISTER_URL), params, responseHandler);
    }

    public static void quickRegisterUser(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(QUICK_REGISTER_URL), params, responseHandler);
    }

    public static void quickLogin(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(QUICK_LOGIN_URL), params, responseHandler);
    }

    public static void loginWithThirdParty(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(THIRD_PARTY_LOGIN_URL), params, responseHandler);
    }

    /**
     * sendResetPasswordCode, confirmResetPasswordCode and resetPassword are separate posts; this
     * class keeps no state between them, so the caller carries what a later step needs, such as
     * the reset token ResetPasswordActivity receives.
     */
    public static void sendResetPasswordCode(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(SEND_RESET_CODE_URL), params, responseHandler);
    }

    public static void confirmResetPasswordCode(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(CONFIRM_RESET_CODE_URL), params, responseHandler);
    }

    public static void resetPassword(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(RESET_PASSWORD_URL), params, responseHandler);
    }

    public static void revisePassword(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(REVISE_PASSWORD_URL), params, responseHandler);
    }

    public static void setExtData(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(EXT_DATA_URL), params, responseHandler);
    }

    public static void regDeviceToken(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(DEVICE_TOKEN_URL), params, responseHandler);
    }

    public static void getLocalNotificationById(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(NOTIFICATION_BY_ID_URL), params, responseHandler);
    }

    public static void getLocalNotificationByType(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(NOTIFICATION_BY_TYPE_URL), params, responseHandler);
    }

    /**
     * Plain concatenation: base B and "/user/login" give B + "/user/login", with no slash
     * handling.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}

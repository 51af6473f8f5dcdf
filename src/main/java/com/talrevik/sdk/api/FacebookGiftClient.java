/*
 * Sends the gift requests the way AccountClient sends account ones: fixed paths are joined to a
 * service URL read once at class load and posted through HttpUtils.post, and replies reach only
 * the caller's handler.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;

/**
 * Builds gift endpoint URLs from the configured service base and posts form parameters to them.
 */
public class FacebookGiftClient {
    private static final String GIFT_STATUS_URL = "/gift/status";
    private static final String GIFT_LIKE_URL = "/gift/like";
    private static final String GIFT_INFO_URL = "/gift/info";
    private static final String GIFT_INVITE_URL = "/gift/invite";
    private static final String GIFT_REWARD_URL = "/gift/reward";
    /**
     * This class has its own copy, read at its own first use, so it can differ from
     * AccountClient's if the config changes between the two first uses.
     */
    private static final String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

    /**
     * Despite its name this posts to the status path.
     */
    public static void initFacebookGift(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(GIFT_STATUS_URL), params, responseHandler);
    }

    public static void likeFacebookApp(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(GIFT_LIKE_URL), params, responseHandler);
    }

    public static void getFacebookGiftInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(GIFT_INFO_URL), params, responseHandler);
    }

    public static void inviteFacebookFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(GIFT_INVITE_URL), params, responseHandler);
    }

    public static void getFacebookGiftReward(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(GIFT_REWARD_URL), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}

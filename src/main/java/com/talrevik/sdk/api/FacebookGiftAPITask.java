/*
 * Five task classes send Facebook-linked gift requests: loading gift status, recording a like,
 * fetching the gift list, inviting friends and claiming a reward. Each execute builds a map
 * holding appid and a userId, converts it with StringUtils.getParamsWithMap and hands it to a
 * FacebookGiftClient call with a loopj JsonHttpResponseHandler. The handler parses the JSON body
 * with Gson; errorCode 0 counts as success and any other code calls fail with the server's
 * errorMessage. Three of the tasks store their parsed result in the shared info object from
 * SDKUtils: the gift status, or the gift list. The four tasks that take a Context open a blocking
 * progress dialog in their constructor and close it only in the response handlers, so execute must
 * always follow construction.
 */
package com.talrevik.sdk.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftStatus;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

public class FacebookGiftAPITask {


    /**
     * These three codes are plain ints with no checks; FacebookGiftRewards sends whatever int it
     * is given as awardType, so 2 goes out as the string "2".
     */
    public static final int REWARD_TYPE_LIKE = 1;

    public static final int REWARD_TYPE_SHARE = 2;

    public static final int REWARD_TYPE_INVITE = 3;

    /**
     * Loads the gift status for a Facebook account and caches it in the SDK info object. It takes
     * no Context and shows no dialog, so it can run without any UI.
     */
    public static class FacebookGiftInit implements SDKAPITasks.TaskInterface {

        final static String TAG = "FacebookGiftInit";

        /**
         * Optional: every handler checks it for null, so a null callback just means nobody is told
         * the outcome.
         */
        TalreVikInnerCallback callback;

        public FacebookGiftInit(TalreVikInnerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void execute(String... params) {
            // The Facebook ID must be passed as the first argument, because params[0] is read
            // before any check.
            String facebookID = params[0];

            // An empty Facebook ID, or no stored uid from an earlier login, ends the task silently
            // without calling success or fail, so callers must not wait for a reply in that case.
            if (StringUtils.isEmpty(facebookID) || StringUtils.isEmpty(TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext))) {
                return;
            }

            HashMap<String, String> apiParamMaps = Maps.newHashMap();

            apiParamMaps.put("appid", SDKUtils.getInstance().getInfo().getAppId());

            // Unlike the other tasks, userId here is the Facebook ID from params, not the stored
            // login uid that the check above only tests for presence.
            apiParamMaps.put("userId", facebookID);

            RequestParams requestParams = StringUtils.getParamsWithMap(apiParamMaps);

            Log.i(TAG, "参数为:" + requestParams.toString());

            FacebookGiftClient.initFacebookGift(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Any parse failure, including a null response whose toString throws, is
                        // caught below and reported through fail.
                        GiftStatus status = new Gson().fromJson(response.toString(), GiftStatus.class);
                        switch (status.getErrorCode()) {
                            case 0:
                                // Only errorCode 0 replaces the cached gift status, so a failed
                                // call leaves the previous status in place; success is reported
                                // with an empty string rather than the status object.
                                SDKUtils.getInstance().getInfo().setGiftStatus(status);
                                if (callback != null)
                                    callback.success("");
                                break;
                            default:
                                if (callback != null)
                                    callback.fail(status.getErrorMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        if (callback != null)
                            callback.fail(e.getLocalizedMessage());
                    }
                }

                // loopj picks this overload when the error body parses as JSON and the String
                // overload below otherwise; both must report failure, or some errors would reach
                // no callback.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }
            });
        }

    }

    /**
     * Records a like for the stored login user and returns the server's message. It ignores every
     * execute argument.
     */
    public static class FacebookPlayerLikeTask implements SDKAPITasks.TaskInterface {

        final static String TAG = "FacebookPlayerLikeTask";

        Context context;
        TalreVikInnerCallback callback;
        ProgressDialog pdialog;

        public FacebookPlayerLikeTask(Context context, TalreVikInnerCallback callback) {
            this.context = context;
            this.callback = callback;

            // ProgressDialog.show puts the dialog on screen at once, so the constructor must run
            // on the UI thread with a window-backed Context. Because it cannot be cancelled, only
            // the dismiss calls in the handlers remove it.
            pdialog = ProgressDialog.show(context, "", ResourceUtil.string("com_talrevik_loading_text"), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void execute(String... params) {
            HashMap<String, String> apiParamMaps = Maps.newHashMap();

            apiParamMaps.put("appid", SDKUtils.getInstance().getInfo().getAppId());

            apiParamMaps.put("userId", TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));

            RequestParams requestParams = StringUtils.getParamsWithMap(apiParamMaps);

            Log.i(TAG, "参数为:" + requestParams.toString());

            FacebookGiftClient.likeFacebookApp(requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is already showing after construction; this call just keeps it
                    // visible once the request starts.
                    pdialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // throws.
                    pdialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        GiftStatus status = gson.fromJson(response.toString(), GiftStatus.class);
                        switch (status.getErrorCode()) {
                            case 0:
                                if (callback != null)
                                    callback.success(status.getErrorMessage());
                                break;
                            default:
                                if (callback != null)
                                    callback.fail(status.getErrorMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        if (callback != null)
                            callback.fail(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }
            });
        }

    }

    /**
     * Fetches the gift list in the device language, caches it in the SDK info object and passes
     * the parsed bean to the callback.
     */
    public static class FacebookGiftInfo implements SDKAPITasks.TaskInterface {

        final static String TAG = "FacebookGiftInfo";

        Context context;
        TalreVikInnerCallback callback;
        ProgressDialog pdialog;

        public FacebookGiftInfo(Context context, TalreVikInnerCallback callback) {
            this.context = context;
            this.callback = callback;

            pdialog = ProgressDialog.show(context, "", ResourceUtil.string("com_talrevik_loading_text"), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void execute(String... params) {
            HashMap<String, String> apiParamMaps = Maps.newHashMap();

            apiParamMaps.put("appid", SDKUtils.getInstance().getInfo().getAppId());

            apiParamMaps.put("userId", TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));

            // Uses the application context's configuration locale, not the locale of the Context
            // given to the constructor.
            Locale locale = SDKUtils.getInstance().appContext.getResources().getConfiguration().locale;

            // Joins language and country with a dash: Locale("en","US") gives "en-US"; a locale
            // with no country gives "en-".
            String language = String.format("%s-%s", locale.getLanguage(), locale.getCountry());

            apiParamMaps.put("language", language);

            RequestParams requestParams = StringUtils.getParamsWithMap(apiParamMaps);

            Log.i(TAG, "参数为:" + requestParams.toString());

            FacebookGiftClient.getFacebookGiftInfo(requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    pdialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    pdialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        // The bean shares its simple name with this nested class, which would
                        // shadow it, so it must be written fully qualified.
                        com.talrevik.user.bean.FacebookGiftInfo info = gson.fromJson(response.toString(), com.talrevik.user.bean.FacebookGiftInfo.class);
                        switch (info.getErrorCode()) {
                            case 0:
                                // Caches the list only on errorCode 0, then passes the same object
                                // to success, so the caller and later readers of the info object
                                // see the same instance.
                                SDKUtils.getInstance().getInfo().setGiftList(info);
                                if (callback != null)
                                    callback.success(info);
                                break;
                            default:
                                if (callback != null)
                                    callback.fail(info.getErrorMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        if (callback != null)
                            callback.fail(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }
            });
        }

    }

    /**
     * Sends an invite for one or more friends on behalf of the stored login user. Its message text
     * is passed back through the callback.
     */
    public static class FacebookGiftInvite implements SDKAPITasks.TaskInterface {

        final static String TAG = "FacebookGiftInvite";

        Context context;
        TalreVikInnerCallback callback;
        ProgressDialog pdialog;

        public FacebookGiftInvite(Context context, TalreVikInnerCallback callback) {
            this.context = context;
            this.callback = callback;

            pdialog = ProgressDialog.show(context, "", ResourceUtil.string("com_talrevik_loading_text"), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void execute(String... params) {

            // With no arguments no request is made: the callback gets fail at once and the dialog
            // opened by the constructor is closed here, because no handler will run to close it.
            if (params.length == 0) {
                if (callback != null) {
                    callback.fail("没有邀请的好友");
                }
                pdialog.dismiss();
            } else {
                // Only the first argument is sent, so several friends must be packed into that one
                // string in whatever form the server expects.
                String id = params[0];
                HashMap<String, String> apiParamMaps = Maps.newHashMap();

                apiParamMaps.put("appid", SDKUtils.getInstance().getInfo().getAppId());

                apiParamMaps.put("userId", TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));

                apiParamMaps.put("friends", id);

                RequestParams requestParams = StringUtils.getParamsWithMap(apiParamMaps);

                Log.i(TAG, "参数为:" + requestParams.toString());

                FacebookGiftClient.inviteFacebookFriend(requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        pdialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        pdialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            GiftStatus status = gson.fromJson(response.toString(), GiftStatus.class);
                            switch (status.getErrorCode()) {
                                case 0:
                                    if (callback != null)
                                        callback.success(status.getErrorMessage());
                                    break;
                                default:
                                    if (callback != null)
                                        callback.fail(status.getErrorMessage());
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            if (callback != null)
                                callback.fail(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        pdialog.dismiss();
                        if (callback != null)
                            callback.fail(throwable.getLocalizedMessage());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        pdialog.dismiss();
                        if (callback != null)
                            callback.fail(throwable.getLocalizedMessage());
                    }
                });
            }


        }

    }

    /**
     * Claims a reward identified by a type code and an id for the current login user and game
     * server, caches the parsed result as the gift list and returns it.
     */
    public static class FacebookGiftRewards implements SDKAPITasks.TaskInterface {

        final static String TAG = "FacebookGiftRewards";

        Context context;
        TalreVikInnerCallback callback;
        /**
         * Both ints are fixed at construction and turned into strings at execute time; arguments
         * passed to execute are ignored.
         */
        int type;
        int id;
        ProgressDialog pdialog;

        public FacebookGiftRewards(Context context, int type, int id, TalreVikInnerCallback callback) {
            this.context = context;
            this.type = type;
            this.callback = callback;
            this.id = id;

            pdialog = ProgressDialog.show(context, "", ResourceUtil.string("com_talrevik_loading_text"), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void execute(String... params) {
            HashMap<String, String> apiParamMaps = Maps.newHashMap();

            apiParamMaps.put("appid", SDKUtils.getInstance().getInfo().getAppId());

            apiParamMaps.put("userId", TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));

            apiParamMaps.put("awardType", String.valueOf(type));

            apiParamMaps.put("awardId", String.valueOf(id));

            // serverId is the zone ID from the SDK info object, so the zone must be set before a
            // reward is claimed.
            apiParamMaps.put("serverId", SDKUtils.getInstance().getInfo().getZoneId());

            RequestParams requestParams = StringUtils.getParamsWithMap(apiParamMaps);

            Log.i(TAG, "参数为:" + requestParams.toString());

            FacebookGiftClient.getFacebookGiftReward(requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    pdialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    pdialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        // The reward reply is parsed into its own VO type, not GiftStatus, so the
                        // callback receives that VO on success.
                        FacebookGiftRewardsVO status = gson.fromJson(response.toString(), FacebookGiftRewardsVO.class);
                        switch (status.getErrorCode()) {
                            case 0:
                                // On errorCode 0 the cached gift list is replaced by this reward
                                // result, so it overwrites what FacebookGiftInfo cached earlier.
                                SDKUtils.getInstance().getInfo().setGiftList(status);
                                if (callback != null)
                                    callback.success(status);
                                break;
                            default:
                                if (callback != null)
                                    callback.fail(status.getErrorMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        if (callback != null)
                            callback.fail(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pdialog.dismiss();
                    if (callback != null)
                        callback.fail(throwable.getLocalizedMessage());
                }
            });
        }


    }

}

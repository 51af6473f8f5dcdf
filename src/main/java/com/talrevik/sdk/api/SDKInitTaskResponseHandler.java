/*
 * Parses the init reply into InitParams and closes the task's progress dialog before reporting
 * anything. Success needs a parsed reply with errorCode 0. The params are then stored and the init
 * flag set before initSucess, so the callback can already read them. Any other outcome calls
 * initFail, with the server's errorMessage when the reply parsed and with "" otherwise or when the
 * request failed.
 */
package com.talrevik.sdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrevik.sdk.api.wrapper.SDKUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the reply to the SDK init. A good reply stores the init params in the SDK info and
 * marks the SDK initialised before initSucess fires.
 */
class SDKInitTaskResponseHandler extends JsonHttpResponseHandler {

    final SDKAPITasks.SDKInitTask task;

    SDKInitTaskResponseHandler(SDKAPITasks.SDKInitTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        InitParams initParams = null;
        try {
            initParams = new Gson().fromJson(response.toString(), InitParams.class);
        } catch (Exception e) {
            Log.e("SDKInitTask", e.getMessage());
        }
        task.pdialog.dismiss();
        // {"errorCode":0} succeeds, {"errorCode":7,"errorMessage":"m"} gives initFail("m"), and a
        // reply with no errorCode field parses to 0 and counts as success.
        if (initParams != null && initParams.getErrorCode() == 0) {
            SDKUtils.getInstance().getInfo().setInitParams(initParams);
            SDKUtils.getInstance().setInit(true);
            if (task.callback != null)
                task.callback.initSucess("");
        } else if (task.callback != null) {
            task.callback.initFail(initParams == null ? "" : initParams.getErrorMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.initFail("");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        task.pdialog.dismiss();
        if (task.callback != null)
            task.callback.initFail("");
    }
}

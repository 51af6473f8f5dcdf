/*
 * Adapts JsonHttpResponseHandler to typed replies. The JSONObject success path finds T from the
 * subclass's declared supertype, parses the reply with Gson and calls onSuccess(T). Every failure
 * overload ends in onFailure(Throwable). Only the default onFailure dismisses pdialog, so a
 * success override must close it itself.
 */
package com.talrevik.sdk.api;

import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the JSON reply into the subclass's type argument T (null when it can't) and hands it to
 * onSuccess(T); every failure reaches onFailure(Throwable), which by default closes the dialog.
 */
public class GsonHttpResponseHandler<T> extends JsonHttpResponseHandler {
    private static final String TAG = "GsonHttpResponseHandler";

    private ProgressDialog pdialog;

    public GsonHttpResponseHandler() {
    }

    public GsonHttpResponseHandler(ProgressDialog pdialog) {
        this.pdialog = pdialog;
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Throwable throwable) {
        if (pdialog != null) {
            pdialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        T result = null;
        try {
            // T can only be found when a subclass fixes it, as in new
            // GsonHttpResponseHandler<InitParams>() {}; a plain instance makes this cast throw,
            // which is caught and yields null.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            result = new Gson().fromJson(response.toString(), type);
        } catch (Exception e) {
            Log.e(TAG, "unreadable reply: " + e);
        }
        // Runs even when parsing failed, so overrides must handle a null result.
        onSuccess(result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable);
    }
}

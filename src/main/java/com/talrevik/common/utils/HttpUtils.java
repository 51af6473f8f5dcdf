/*
 * Every post goes through one static AsyncHttpClient shared by the whole process. The call returns
 * at once, and the result arrives later at the given JSON handler.
 */
package com.talrevik.common.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One HTTP client for all of the SDK's requests.
 */
public class HttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }
}

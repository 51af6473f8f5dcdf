/*
 * Turns the server's reply to an order confirmation into a payment outcome for the task's
 * callback. onSuccess maps the JSON body onto a Payment and picks one of three results by its
 * error code: a network error, a success that also sends a purchase analytics event, or a failure
 * with a toast. Every path dismisses the task's progress dialog and ends by calling finish() on
 * the task's context, which closes the screen that started the request.
 */
package com.talrevik.sdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.user.bean.Payment;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfirmOrderTaskResponseHandler extends JsonHttpResponseHandler {

    /**
     * Set once by the constructor; every handler method reads the dialog, callback, context and
     * order arguments from it.
     */
    final SDKAPITasks.ConfirmOrderTask task;

    ConfirmOrderTaskResponseHandler(SDKAPITasks.ConfirmOrderTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.e("ConfirmOrderTask", "支付请求返回:" + response.toString());
        Payment payment = new Gson().fromJson(response.toString(), Payment.class);
        task.pdialog.dismiss();
        // A body that maps to no Payment is reported as a network error, not as a payment failure.
        if (payment == null) {
            if (task.callback != null)
                task.callback.payNetWorkError("");
        } else {
            // Error code 0 is the only success value; any other code goes to payFail with the
            // server's message.
            if (payment.getErrorCode() == 0) {
                // The price is turned into a string with String.valueOf and sent together with the
                // game goods id.
                AnalyticsEvents.send(task.context, "com_talrevik_event_purchase", String.valueOf(task.args.getGoodsPrice()), task.args.getGameGoodsId());
                if (task.callback != null) {
                    task.callback.paySucess("");
                }
            } else {
                if (task.callback != null) {
                    // The toast is inside the callback check, so with no callback the message is
                    // not shown either.
                    DialogUtils.showToast(task.context, payment.getErrorMessage());
                    task.callback.payFail(payment.getErrorMessage());
                }
            }
        }
        // Runs after the callback on every success branch, including the null-parse one.
        task.context.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (task.callback != null)
            task.callback.payNetWorkError("");
        task.pdialog.dismiss();
        task.context.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (task.callback != null)
            task.callback.payNetWorkError("");
        task.pdialog.dismiss();
        task.context.finish();
    }

    /**
     * Every failure overload reports payNetWorkError, then dismisses and finishes.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        if (task.callback != null)
            task.callback.payNetWorkError("");
        task.pdialog.dismiss();
        task.context.finish();
    }

}

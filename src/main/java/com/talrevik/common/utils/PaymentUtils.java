/*
 * A process-wide singleton that starts a payment flow and holds its activity, parameters and
 * callback until release clears them. initPage stores these, stops if SDKUtils.isShowing() is
 * true, then picks a route from the configured channel list: a toast when the list is empty,
 * direct dispatch for one channel, or a selection screen for several. onPaymentTypeSelected
 * applies the same split for a chosen id: the Google Play channel id goes to order registration
 * with args, and any other id goes to the third-party payment task. Both tasks receive the stored
 * callback.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;

public class PaymentUtils {
    private static String TAG = "PaymentUtils";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PaymentUtils _instance = null;
    private TalreVikCallBack.PayCallBack paramCallbackListener;
    private Activity activity;
    private RCPaymentParams args;

    private PaymentUtils() {
    }


    public void initPage(Context context,RCPaymentParams params,TalreVikCallBack.PayCallBack callBack) {
        // A context that is not an Activity throws ClassCastException before anything else
        // happens.
        this.activity = (Activity) context;

        // The fields are overwritten even when the method then returns early, so a later
        // onPaymentTypeSelected uses these newest values.
        this.paramCallbackListener = callBack;

        this.args = params;
        Log.i(TAG, "启动支付界面...");

        //检查是否已经显示了支付界面
        if (SDKUtils.getInstance().isShowing()) {
            Log.e(TAG, "支付界面已存在! 请等待处理结束...");
            return;
        }

        int[] payChannelList = SDKUtils.getInstance().getInfo().getInitParams().getPayChannelList();
        if (payChannelList == null || payChannelList.length == 0) {
            DialogUtils.showToast(activity, ResourceUtil.string("RCSDK_PAYMENT_NOT_OPEN"));
            return;
        } else if (payChannelList.length == 1) {
            // A single channel skips the selection screen; for example, a list holding only the
            // Google id goes straight to startPayment.
            int payChannelId = payChannelList[0];
            // The Google Play id is parsed from SDKChannelEnum's string mapping, and a non-numeric
            // value throws NumberFormatException.
            int googleChannelId = Integer.parseInt(SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY));
            if (payChannelId == googleChannelId) {
                startPayment();
            } else {
                doThirdPartyPay(payChannelId);
            }
        } else {
            showPaymentTypeSelect();
        }
    }

    private void showPaymentTypeSelect() {
        Intent intent = new Intent(activity, PaymentTypeActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());

        return;
    }

    /**
     * 启动支付
     */
    private void startPayment() {
        //检查支付参数和商品ID
        if (args == null) {
            // The Google Play path needs args and a non-empty game goods id; each failure shows
            // its own toast and starts no task.
            DialogUtils.showToast(activity, ResourceUtil.string("OTKPaymentArgsNotExist"));
            return;
        } else if (StringUtils.isEmpty(args.getGameGoodsId())) {
            DialogUtils.showToast(activity, ResourceUtil.string("OTKProductIdNotExist"));
            return;
        }

        SDKAPITasks.RegisterOrderTask orderTask = new SDKAPITasks.RegisterOrderTask(activity ,args ,paramCallbackListener);
        orderTask.execute();
    }

    private void doThirdPartyPay(int payChannelId) {
        // This path does not check args, and it passes the channel id to execute as a string.
        SDKAPITasks.RegisterThirdPartyPaymentTask orderTask = new SDKAPITasks.RegisterThirdPartyPaymentTask(activity ,args ,paramCallbackListener);
        orderTask.execute(""+payChannelId);
    }

    public void onPaymentTypeSelected(int payChannelId) {
        int googleChannelId = Integer.parseInt(SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY));
        if (payChannelId == googleChannelId) {
            startPayment();
        } else {
            doThirdPartyPay(payChannelId);
        }
    }

    /**
     * Returns the stored callback, which is null before initPage and after release.
     */
    public TalreVikCallBack.PayCallBack getCallback() {
        if (this.paramCallbackListener != null) {
            return this.paramCallbackListener;
        }

        return null;
    }

    /**
     * Drops the activity, params and callback, but the singleton itself remains, so a later flow
     * must call initPage again to set them.
     */
    public void release() {
        this.activity = null;
        this.paramCallbackListener = null;
        this.args = null;
    }
    public static PaymentUtils getInstance() {
        if (_instance == null) {
            _instance = new PaymentUtils();
        }

        return _instance;
    }


}

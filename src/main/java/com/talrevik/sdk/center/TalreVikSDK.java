/*
 * Public entry point of the SDK, held as a lazily created singleton that most methods forward to
 * the SDKUtils singleton, so login, payment and lifecycle state live there rather than here. The
 * host game calls these methods and passes its own callbacks, which go through untouched.
 * showAssitive acts only when SDKUtils reports a logged-in user. exit shows a confirm dialog:
 * confirming calls back, releases SDKUtils and kills the process, while cancelling resumes
 * SDKUtils and calls back.
 */
package com.talrevik.sdk.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.TalrevikSdkVersion;
import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;

/**
 * TalreVik SDK
  */
public class TalreVikSDK {
    private static String TAG = TalreVikSDK.class.getSimpleName();
    /**
     * Sole instance, made on the first getInstance call and kept for the life of the process.
     */
    static private TalreVikSDK _instance = null;

    /**
     * 初始化SDK方法
     * @param context
     * @param appId           游戏ID
     * @param appKey
     * @param paramCallbackListener
     */
    public void initialization(Context context, String appId, String appKey, TalreVikCallBack.InitSDKCallback paramCallbackListener) {
        Log.d(TAG, "初始化SDK");
        // The listener is handed on as is; this method itself reports nothing to it.
        SDKUtils.getInstance().onInit(context, appId, appKey, paramCallbackListener);
    }

    /**
     * 登录
     *
     * @param context               Context
     * @param paramCallbackListener login callback
     */
    public void login(Context context, TalreVikCallBack.UserCallBack paramCallbackListener) {
        SDKUtils.getInstance().doLogin(context, paramCallbackListener);
    }

    /**
     * 获取礼包
     */
    public void getGift(Context context, TalreVikCallBack.GiftCallback callback) {
        SDKUtils.getInstance().reqGiftMessage(callback);
    }

    /**
     * 显示小助手
     */
    public void showAssitive(Context context) {
        // When no user is logged in the call is silently ignored, with no log and no error.
        if (SDKUtils.getInstance().isLogin()) {
            SDKUtils.getInstance().showAssitive(context);
        }
    }


    /**
     * 支付
     *
     * @param context
     * @param args                  SDK 支付参数
     * @param paramCallbackListener 支付回调接口
     */
    synchronized public void pay(Context context, RCPaymentParams args, TalreVikCallBack.PayCallBack paramCallbackListener) {
        // Synchronized on the singleton, so concurrent pay calls enter onPayment one at a time;
        // the other methods here do not wait on that lock.
        SDKUtils.getInstance().onPayment(context, args, paramCallbackListener);
    }

    /**
     * 设置扩展数据
     */
    public void setExtData(Context context, String params) {
        SDKUtils.getInstance().onSetExtData(context, params);
    }

    /**
     * 退出登录
     */
    public void logout() {
        SDKUtils.getInstance().logout();
    }

    /**
     * 获取SDK版本号
     */
    public String getSdkVersion() {
        // A build constant, so it can be read before initialization.
        return TalrevikSdkVersion.BUILD;
    }

    /**
     * 发送指定id的通知
     *
     * @param notificationId
     */
    public void sendLocalNotification(String notificationId) {
        SDKUtils.getInstance().sendLocalNotification(notificationId);
    }

    /**
     * 转发Activity结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity passes its own onActivityResult arguments here unchanged.
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SDKUtils.getInstance().onResume();
    }

    public void onPause() {
        SDKUtils.getInstance().onPause();
    }

    /**
     * 游戏退出的时候  显示的退出Box
     *
     * @param context
     * @param callback
     */
    public void exit(final Context context, final TalreVikCallBack.ExitCallback callback) {
        // A null context logs and returns, so no dialog appears and neither callback method fires.
        if (context == null) {
            Log.e(TAG, "context is empty");
            return;
        }


        // SDKUtils is paused while the dialog is up; the cancel branch resumes it to balance this.
        SDKUtils.getInstance().onPause();
        String title = ResourceUtil.getString(context, "RCSDK_EXIT_TITLE_DIALOG");
        String message = ResourceUtil.getString(context, "RCSDK_EXIT_MESSAGE_DIALOG");
        // The context must be an Activity, because it is cast and used as the dialog's owner.
        final Activity theActivity = ((Activity) context);
        new AlertDialog.Builder(theActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(theActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs first, while the process is still alive to handle it.
                        if (callback != null)
                            callback.success();

                        // SDKUtils resources are released before killProcess ends the process.
                        TalreVikSDK.getInstance().release();

                        // 退出应用程序
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(theActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the onPause above, since the game keeps running.
                        SDKUtils.getInstance().onResume();
                        if (callback != null) {
                            callback.cancel();
                        }
                    }
                })
                .create()
                .show();
    }


    /**
     * 显示礼包页面
     *
     * @param context
     */
    public void showGift(Context context) {
        // Starts the gift screen from SDKUtils.appContext, not from the context argument.
        GiftActivity.startForGift(SDKUtils.getInstance().appContext);
    }


    /**
     * 释放相关资源
     */
    public void release() {
        SDKUtils.getInstance().release();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private TalreVikSDK() {
    }

    /**
     * 获取SDK的单例对象
     *
     * @return 返回单例对象
     */
    public static synchronized TalreVikSDK getInstance() {
        // The synchronized method makes the null check and the creation one step, so two threads
        // cannot each create an instance.
        if (_instance == null) {
            _instance = new TalreVikSDK();
        }
        return _instance;
    }


}

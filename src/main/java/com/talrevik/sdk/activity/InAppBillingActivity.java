/*
 * Runs one Google Play in-app purchase for the RCPaymentParams passed as the payArgs extra and
 * reports the outcome to the callback held by PaymentUtils. onCreate builds an InAppBilling helper
 * with the configured key and starts a connection for the product; the helper answers through the
 * listener methods below. If the item is already owned, the connection restarts with its third
 * argument true, and after a consume success it runs again with false. A successful purchase
 * stores the purchase data and signature in payArgs and hands them to ConfirmOrderTask.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.InAppBilling;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

/**
 * 内购 界面
 */
public class InAppBillingActivity extends Activity implements InAppBilling.InAppBillingListener{

	private static final String TAG = "InAppBillingActivity";
	private RCPaymentParams payArgs;
	private InAppBilling inAppBilling ;
	/**
	 * onActivityResult forwards to the helper only results carrying this request code.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payArgs = (RCPaymentParams) getIntent().getSerializableExtra("payArgs");
		// Without payArgs the screen finishes, reports payFail and returns before any billing
		// helper is created.
		if(payArgs == null){
			Log.e(TAG, "参数错误! 请传入productid 等参数");
			this.finish();
			onCallback(false,"intent args not found");
			return ;
		}
		String googleKey = SDKUtils.getInstance().getInfo().getInitParams().getGoogleKey();
		if(inAppBilling == null){
			inAppBilling = new InAppBilling(InAppBillingActivity.this,this,googleKey,PURCHASE_REQUEST_CODE);
		}
		inAppBilling.startServiceConnection("inapp",payArgs.getGameGoodsId(),false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (inAppBilling != null && requestCode == PURCHASE_REQUEST_CODE) {
			inAppBilling.onActivityResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}
	@Override
	public void inAppBillingBuySuccsess(String signature, String purchaseData) {
		Log.e(TAG, "购买成功 启动消耗! signature:"+signature+"  purchaseData:"+purchaseData);
		// Empty purchase data or an empty signature closes the screen without calling the payment
		// callback.
		if(StringUtils.isEmpty(purchaseData) || StringUtils.isEmpty(signature)){
			this.onBackPressed();
			return;
		}

		payArgs.setPurchaseData(purchaseData);
		payArgs.setPurchaseCode(signature);
		// The ConfirmOrderTask is given the PaymentUtils callback directly; this screen reports
		// nothing more on this path.
		new SDKAPITasks.ConfirmOrderTask(InAppBillingActivity.this,payArgs,PaymentUtils.getInstance().getCallback()).execute();

	}
	@Override
	public void inAppBillingItemAlreadyOwned() {
		Log.e(TAG, "道具已存在 启动消耗:"+payArgs.getGameGoodsId());
		inAppBilling.startServiceConnection("inapp",payArgs.getGameGoodsId(),true);
	}
	@Override
	public void inAppBillingCanceled() {
		Log.i(TAG, "支付取消!");
		this.onCallback(false,"pay cancel");
		this.onBackPressed();
	}
	@Override
	public void inAppBillingConsumeSuccsess() {
		Log.i(TAG, "消耗成功 启动订单确认流程");
		inAppBilling.startServiceConnection("inapp",payArgs.getGameGoodsId(),false);
	}
	@Override
	public void inAppBillingItemNotOwned() {
		Log.i(TAG, "道具不存在");
		this.onCallback(false,"inAppBillingItemNotOwned");
		this.onBackPressed();
	}
	@Override
	public void inAppBillingFailure(String error) {
		Log.i(TAG, "支付失败"+error);
		DialogUtils.showToast(InAppBillingActivity.this, error);
		this.onCallback(false, error);
		this.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		if(inAppBilling != null){
			inAppBilling.dispose();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		if(inAppBilling != null){
			inAppBilling.dispose();
		}
		this.finish();
	}
	/**
	 * Does nothing when no callback is registered. Every call in this class passes false, so
	 * payFail receives the message.
	 */
	private void onCallback(boolean isSuccess,String msg) {
		if(PaymentUtils.getInstance().getCallback() != null) {
			if(isSuccess){
				PaymentUtils.getInstance().getCallback().paySucess(msg);
			}else{
				PaymentUtils.getInstance().getCallback().payFail(msg);
			}
		}
	}
}

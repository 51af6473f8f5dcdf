/*
 * Adds payment bookkeeping to WebViewCenterActivity: the showing flag is set once the parent has
 * loaded the page and cleared in onDestroy in every case, and a close tap reports payClose.
 */
package com.talrevik.sdk.activity;

import android.os.Bundle;

import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

/**
 * The third-party payment page (started by RegisterThirdPartyPaymentTask), shown like
 * WebViewCenterActivity. While it is open SDKUtils counts a payment screen as showing; closing it
 * reports payClose to the payment callback.
 */
public class ThirdPartyPaymentActivity extends WebViewCenterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKUtils.getInstance().setShowing(true);
	}

	@Override
	protected void onClose() {
		TalreVikCallBack.PayCallBack callback = PaymentUtils.getInstance().getCallback();
		if (callback != null) {
			callback.payClose("");
		}
		// Called after payClose, so the callback fires before the parent finishes the screen.
		super.onClose();
	}

	@Override
	protected void onDestroy() {
		SDKUtils.getInstance().setShowing(false);
		super.onDestroy();
	}
}

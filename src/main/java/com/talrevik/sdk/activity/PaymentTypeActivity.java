/*
 * Lets the player pick a pay channel. onCreate adds one button per id in the init params'
 * payChannelList, in list order. A channel tap clears the showing flag itself, sets chosen so
 * onDestroy skips it, hands the id to PaymentUtils and finishes. The close button reports
 * payCancel and leaves the flag to onDestroy, and the back key is ignored.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

/**
 * Pay channel choice, opened by PaymentUtils when the init params list several channels. One
 * button per channel hands the choice to PaymentUtils.onPaymentTypeSelected; the close button
 * reports payCancel. While it is open SDKUtils counts a payment screen as showing.
 */
public class PaymentTypeActivity extends Activity {
	private LinearLayout channelLayout;
	private Button close;
	/** Set once a channel is chosen: the payment goes on, so onDestroy leaves the flag alone. */
	private boolean chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_paymenttypeactivity"));
		// Set before the buttons are built; it is cleared again either in a channel click or in
		// onDestroy.
		SDKUtils.getInstance().setShowing(true);

		channelLayout = (LinearLayout) findViewById(ResourceUtil.id("pay_channel_layout"));
		int[] payChannelList = SDKUtils.getInstance().getInfo().getInitParams().getPayChannelList();
		// A null list adds no buttons, which leaves close as the only way out.
		if (payChannelList != null) {
			// channelId is final so each listener keeps its own id; a list {a, b} gives two
			// buttons that pass a and b.
			for (final int channelId : payChannelList) {
				Button button = new Button(this);
				button.setText(channelLabel(channelId));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is cleared here, before the chosen payment may open its own
						// screen (ThirdPartyPaymentActivity sets it again), because this screen's
						// onDestroy only comes after that screen has started.
						chosen = true;
						SDKUtils.getInstance().setShowing(false);
						PaymentUtils.getInstance().onPaymentTypeSelected(channelId);
						finish();
					}
				});
				channelLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		close = (Button) findViewById(ResourceUtil.id("btn_close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, the screen still closes but no cancel is reported.
				TalreVikCallBack.PayCallBack callback = PaymentUtils.getInstance().getCallback();
				if (callback != null) {
					callback.payCancel("");
				}
				finish();
			}
		});
	}

	/**
	 * Google Play (200001) has its own label; any other channel (200003) is the other payment.
	 */
	private String channelLabel(int channelId) {
		String google = SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY);
		// The int id is compared as text with the map's string value, so 12 is compared as "12".
		return ResourceUtil.string(google.equals(String.valueOf(channelId))
				? "talrevik_screen_pay_google" : "talrevik_screen_pay_other");
	}

	@Override
	protected void onDestroy() {
		// chosen is still false after close, or when the system destroys the screen, so the flag
		// is cleared here in those cases.
		if (!chosen) {
			SDKUtils.getInstance().setShowing(false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed so the game always hears a choice or payCancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

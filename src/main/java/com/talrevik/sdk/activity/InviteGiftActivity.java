/*
 * Runs the invite tab. onCreate builds the game-request dialog and registers its callback on
 * callbackManager, so onCreate must run before doEvent can show the dialog. A non-empty recipient
 * list is joined and sent with FacebookGiftInvite, and only that task's success leads to
 * claimReward. Cancel, error, an empty pick and a failed report are only logged, so the player
 * sees no message and no reward is claimed.
 */
package com.talrevik.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftEventBean;
import com.talrevik.user.bean.GiftListBean;

import java.util.List;

/**
 * Invite tab of GiftActivity: friends are picked in Facebook's game-request dialog, reported
 * with FacebookGiftInvite, and then the invite reward is claimed.
 */
public class InviteGiftActivity extends GiftTabActivity {
	/**
	 * The dialog registration in onCreate and onActivityResult must use this same instance, or
	 * results are lost.
	 */
	private CallbackManager callbackManager;
	private GameRequestDialog requestDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		requestDialog = new GameRequestDialog(this);
		// The dialog's result reaches this callback through onActivityResult below.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				List<String> recipients = result.getRequestRecipients();
				// Closing the dialog without picking anyone can leave no recipients; nothing is
				// reported then.
				if (recipients == null || recipients.isEmpty()) {
					Log.d(TAG, "no friend invited");
					return;
				}
				// Recipient ids go to the task as one comma-joined string, so ["11", "22"] is sent
				// as "11,22".
				new FacebookGiftAPITask.FacebookGiftInvite(InviteGiftActivity.this, new TalreVikInnerCallback() {
					@Override
					public void success(String resultData) {
						claimReward();
					}

					@Override
					public void fail(String message) {
						Log.d(TAG, "invite failed: " + message);
					}
				}).execute(TextUtils.join(",", recipients));
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "invite cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "invite error: " + error.getLocalizedMessage());
			}
		});
	}

	@Override
	protected GiftEventBean getEvent(GiftListBean giftList) {
		return giftList.getInviteEvent();
	}

	@Override
	protected int getRewardType() {
		return FacebookGiftAPITask.REWARD_TYPE_INVITE;
	}

	@Override
	protected String getActionText() {
		return ResourceUtil.string("talrevik_screen_invite_send");
	}

	@Override
	protected void doEvent() {
		// When canShow() is false a tap does nothing, and the player gets no message.
		if (GameRequestDialog.canShow()) {
			requestDialog.show(new GameRequestContent.Builder()
					.setMessage(ResourceUtil.string("talrevik_screen_invite_message")).build());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the dialog's result never reaches the callback registered in
		// onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}

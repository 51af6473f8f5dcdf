/*
 * Runs the like tab: doEvent sends FacebookPlayerLikeTask at once, without any Facebook screen,
 * and claims the reward only from that task's success.
 */
package com.talrevik.sdk.activity;

import android.util.Log;

import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftEventBean;
import com.talrevik.user.bean.GiftListBean;

/**
 * Like tab of GiftActivity: the like is reported with FacebookPlayerLikeTask, and once it is
 * accepted the like reward is claimed.
 */
public class LikeGiftActivity extends GiftTabActivity {

	@Override
	protected GiftEventBean getEvent(GiftListBean giftList) {
		return giftList.getLikeEvent();
	}

	@Override
	protected int getRewardType() {
		return FacebookGiftAPITask.REWARD_TYPE_LIKE;
	}

	@Override
	protected String getActionText() {
		return ResourceUtil.string("talrevik_screen_like_send");
	}

	@Override
	protected void doEvent() {
		// On fail the reward stays unclaimed and only a log line is written, so the player may tap
		// again.
		new FacebookGiftAPITask.FacebookPlayerLikeTask(this, new TalreVikInnerCallback() {
			@Override
			public void success(String result) {
				claimReward();
			}

			@Override
			public void fail(String message) {
				Log.d(TAG, "like failed: " + message);
			}
		}).execute();
	}
}

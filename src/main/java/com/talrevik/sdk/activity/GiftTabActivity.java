/*
 * Subclasses supply the event lookup, the reward type, the button text and the status 0 step.
 * Everything else reads the event afresh from the gift list held in SDKUtils' info, so no event is
 * cached in the tab. onCreate builds the views, prepares the image loader and draws once through
 * fillData. The button handler and claimReward read the list again before acting, and a successful
 * claim redraws through fillData.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftEventBean;
import com.talrevik.user.bean.GiftListBean;

/**
 * What the like and invite tabs of GiftActivity share, in ShareGiftActivity's shape: the event
 * image (or the expired notice), a help image that opens ActionDirectionActivity, and one action
 * button whose text follows the event status. Status 0 runs the tab's own step (doEvent), status
 * 1 claims the reward, status 2 (claimed) does nothing.
 */
public abstract class GiftTabActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	private ImageView imgGift;
	private ImageView imgDirection;
	private LinearLayout layout_overtime;//shown when the event is over
	private Button actionButton;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String direction;

	/** This tab's event in the gift list. */
	protected abstract GiftEventBean getEvent(GiftListBean giftList);

	/** FacebookGiftAPITask.REWARD_TYPE_LIKE or REWARD_TYPE_INVITE. */
	protected abstract int getRewardType();

	/** The action button's text while the event is not done (status 0). */
	protected abstract String getActionText();

	/** The tab's own step for status 0; it calls claimReward() once the step succeeded. */
	protected abstract void doEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.layout("talrevik_gift_tab"));

		imgGift = (ImageView) findViewById(ResourceUtil.id("img_gift_event"));
		// Sized as in ShareGiftActivity: the width comes from GiftActivity, the height from it.
		int width = getIntent().getIntExtra("width", LayoutParams.WRAP_CONTENT);
		// The image keeps a 1.875 ratio; for example, width 600 gives height 320. Without the
		// extra, width is WRAP_CONTENT (-2), and the height truncates to -1, the value of
		// MATCH_PARENT.
		int height = (int) (width / 1.875);
		imgGift.setLayoutParams(new LayoutParams(width, height));
		imgGift.setBackgroundColor(Color.parseColor("#FDF7EB"));
		layout_overtime = (LinearLayout) findViewById(ResourceUtil.id("layout_overtime"));
		imgDirection = (ImageView) findViewById(ResourceUtil.id("img_activite_direction"));
		imgDirection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens until fillData has set direction from the event's help text, and
				// an empty text also opens nothing.
				if (!TextUtils.isEmpty(direction)) {
					Intent intent = new Intent(GiftTabActivity.this, ActionDirectionActivity.class);
					intent.putExtra("direction", direction);
					startActivity(intent);
				}
			}
		});
		actionButton = (Button) findViewById(ResourceUtil.id("btn_gift_action"));
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is read again at click time, so a status changed by a claim is seen. A
				// missing list or event makes the click do nothing, and status 2 matches neither
				// branch.
				GiftEventBean event = currentEvent();
				if (event == null) {
					return;
				}
				if (event.getStatus() == 0) {
					doEvent();
				} else if (event.getStatus() == 1) {
					claimReward();
				}
			}
		});

		// GiftActivity has set up the loader already; this only covers a tab opened alone.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// Images are cached in memory and on disc, and their EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		fillData();
	}

	/**
	 * Null when SDKUtils holds no gift list yet. Otherwise the subclass picks its event, which may
	 * itself be null.
	 */
	private GiftEventBean currentEvent() {
		GiftListBean giftList = SDKUtils.getInstance().getInfo().getGiftList();
		return giftList == null ? null : getEvent(giftList);
	}

	/**
	 * Shows the event as the stored gift list has it now.
	 */
	protected void fillData() {
		GiftEventBean event = currentEvent();
		if (event == null) {
			return;
		}
		// Enabled 0 shows the expired notice and hides the image, 1 does the reverse, and any
		// other value hides both. The image URL is loaded even while the image is hidden.
		layout_overtime.setVisibility(event.getEnabled() == 0 ? View.VISIBLE : View.GONE);
		imgGift.setVisibility(event.getEnabled() == 1 ? View.VISIBLE : View.GONE);
		imageLoader.displayImage(event.getEventImageUrl(), imgGift, options);
		actionButton.setBackgroundResource(ResourceUtil.drawable("gift_immediate_share"));
		switch (event.getStatus()) {
		case 2: // claimed
			actionButton.setText(ResourceUtil.string("fbevent_received"));
			break;
		case 1: // done, reward not claimed yet
			actionButton.setText(ResourceUtil.string("talrevik_screen_gift_claim"));
			break;
		default:
			actionButton.setText(getActionText());
			break;
		}
		// Kept for the help image's click handler.
		direction = event.getHelp();
	}

	/**
	 * Claims this tab's reward. The rewards task stores the refreshed gift list before success,
	 * so the tab is redrawn from it.
	 */
	protected void claimReward() {
		GiftEventBean event = currentEvent();
		if (event == null) {
			return;
		}
		// The reward type and the event id identify the claim. A successful claim shows a toast
		// and then redraws, so the button follows the new status.
		new FacebookGiftAPITask.FacebookGiftRewards(this, getRewardType(), event.getId(), new TalreVikInnerCallback() {
			@Override
			public void success(String result) {
				DialogUtils.showToast(GiftTabActivity.this, ResourceUtil.string("talrevik_screen_gift_rewarded"));
				fillData();
			}

			@Override
			public void fail(String message) {
				// A failed claim is only logged, and the tab keeps its current state.
				Log.d(TAG, "reward failed: " + message);
			}
		}).execute();
	}
}

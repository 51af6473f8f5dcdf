/*
 * Hosts a gift-centre screen that embeds one of three child activities (like, share, invite) in a
 * container, using the ActivityGroup's LocalActivityManager. onCreate loads the layout, sets up
 * the image loader, wires the three tab buttons and the cancel button, and sets each tab's "new"
 * badge from the gift list held by SDKUtils. On the first window focus gain, the title bar's size
 * is recorded and the like tab is embedded by default. After that, each tab click replaces the
 * container's content with the chosen child's decor view and passes the recorded size to share and
 * invite. startForGift fetches gift info first and opens this screen only when that request
 * succeeds.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.InviteEventBean;
import com.talrevik.user.bean.LikeEventBean;
import com.talrevik.user.bean.ShareEventBean;

public class GiftActivity extends ActivityGroup{

	/**
	 * Set from getLocalActivityManager() before each child start; the children are keyed by the
	 * ids like, share and invite.
	 */
	private LocalActivityManager manager;
	private LinearLayout giftLayout;
	private RelativeLayout btnLike;
	private RelativeLayout btnShare;
	private RelativeLayout btnInvite;
	private LinearLayout giftTitle;
	private Button btnCancel;
	private ImageView	imgNewLike;
	private ImageView	imgNewShare;
	private ImageView	imgNewInvite;
	/**
	 * Becomes true once the default like tab has been embedded and the container's layout rules
	 * applied.
	 */
	private boolean isRunning;
	private ProgressDialog pdialog;
	
	private static final String TAG = "GiftActivity";
	/**
	 * 弹出礼包中心界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is dismissed at the end of this same onCreate, after the synchronous setup
		// below.
		pdialog = ProgressDialog.show(SDKUtils.getInstance().appContext, "",
				ResourceUtil.string("com_talrevik_loading_text"), true);
		pdialog.setCancelable(false);
		pdialog.setMax(100);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// 横屏，可随重力感应翻转
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// A layout failure is only printed and setup continues with the steps below.
		try {
			this.setContentView(ResourceUtil.layout("talrevik_activity_gift"));
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Configures the process-wide ImageLoader singleton before any tab is embedded.
		initImageLoader(this);

		initView(); 
		fillGiftData();
		pdialog.dismiss();
	}

	/**
	 * Size of the gift title bar, captured on the first focus gain and forwarded to the share and
	 * invite tabs; both stay 0 until then.
	 */
	private int width;
	private int height;

	/**
	 * 初始化基础UI组件
	 */
	private void initView() {
		try {
			imgNewLike = (ImageView) findViewById(ResourceUtil.id("img_new_like"));
			imgNewShare = (ImageView) findViewById(ResourceUtil.id("img_new_share"));
			imgNewInvite = (ImageView) findViewById(ResourceUtil.id("img_new_invite"));
			giftTitle = (LinearLayout) findViewById(ResourceUtil.id("gift_title"));
			giftLayout = (LinearLayout) findViewById(ResourceUtil.id("gift_layout"));
			btnLike = (RelativeLayout) findViewById(ResourceUtil.id("btn_like"));
			btnShare = (RelativeLayout) findViewById(ResourceUtil.id("btn_share"));
			btnInvite = (RelativeLayout) findViewById(ResourceUtil.id("btn_invite"));
			btnCancel = (Button) findViewById(ResourceUtil.id("btn_cancel"));

			// Each tab listener sets its own button to the _click drawable and the other two to
			// _normal, then starts its child and swaps it into giftLayout. Unlike the default
			// load, this like start passes no size extras.
			btnLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(ResourceUtil.
								drawable("like_gift_click"));
						btnShare.setBackgroundResource(ResourceUtil.
								drawable("share_gift_normal"));
						btnInvite.setBackgroundResource(ResourceUtil.
								drawable("invite_gift_normal"));
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, LikeGiftActivity.class);
						Window subActivity = manager.startActivity("like", intent);
						View view = subActivity.getDecorView();
						// Clearing first means the container shows only the chosen tab's view.
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}); 
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(ResourceUtil.
								drawable("like_gift_normal"));
						btnShare.setBackgroundResource(ResourceUtil.
								drawable("share_gift_click"));
						btnInvite.setBackgroundResource(ResourceUtil.
								drawable("invite_gift_normal"));
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this,
								ShareGiftActivity.class);
						// width and height are still 0 if this is clicked before the first focus
						// gain has recorded them.
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						Window subActivity = manager.startActivity("share",
								intent);
						View view = subActivity.getDecorView();
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(ResourceUtil.
								drawable("like_gift_normal"));
						btnShare.setBackgroundResource(ResourceUtil.
								drawable("share_gift_normal"));
						btnInvite.setBackgroundResource(ResourceUtil.
								drawable("invite_gift_click"));
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this,
								InviteGiftActivity.class);
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						Window subActivity = manager.startActivity("invite",
								intent);
						View view = subActivity.getDecorView();
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GiftActivity.this.finish();
				}
			});
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Builds a config with lowered thread priority (NORM_PRIORITY 5 minus 2 gives 3), one cached
	 * size per image in memory, MD5-named disk cache files and last-in-first-out task order, then
	 * initialises the shared ImageLoader.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
	}
	/**
	 * 填充礼包数据
	 */
	public void fillGiftData() {
		// Reads the cached gift list. A missing list or event leaves that badge untouched; isNew
		// == 1 shows the badge and any other value hides it. It also runs from onResume, so badges
		// refresh on return to this screen.
		GiftListBean giftListBean = SDKUtils.getInstance().getInfo().getGiftList();


		if(giftListBean != null){
			LikeEventBean like =  giftListBean.getLikeEvent();
			if(null != like){
				imgNewLike.setVisibility(like.getIsNew() == 1 ? View.VISIBLE :View.GONE);
			}

			ShareEventBean share = giftListBean.getShareEvent();
			if(null != share){
				imgNewShare.setVisibility(share.getIsNew() == 1 ? View.VISIBLE :View.GONE);
			}

			InviteEventBean invite =  giftListBean.getInviteEvent();
			if(null != invite){
				imgNewInvite.setVisibility(invite.getIsNew() == 1 ? View.VISIBLE :View.GONE);
			}
		}


	}


	/**
	 * Requests gift info asynchronously and starts GiftActivity from the given activity only on
	 * success. On failure it only logs a non-null message, and nothing opens.
	 */
	public static void startForGift(final Activity activity) {
		new FacebookGiftAPITask.FacebookGiftInfo(SDKUtils.getInstance().appContext, new TalreVikInnerCallback(){
			@Override
			public void success(String result) {
				Intent intent = new Intent(activity, GiftActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			}

			@Override
			public void fail(String message) {
				if(message != null){
					Log.e(TAG, message);
				}
			}

		}).execute();

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// isRunning makes this run only on the first focus gain. View sizes are known by then, and
		// later focus changes (dialogs, returning to the screen) must not reload the default tab.
		// If a step outside the inner try throws, isRunning stays false and the next focus retries.
		if(!isRunning && hasFocus) {
			// Stored for the share and invite tab clicks.
			width = giftTitle.getWidth();
			height = giftTitle.getHeight();


			manager = getLocalActivityManager();
			Intent intent = new Intent();
			intent.setClass(GiftActivity.this, LikeGiftActivity.class);
			// The default like tab gets the title size, which a later click on the like button
			// does not pass.
			intent.putExtra("width", giftTitle.getWidth());
			intent.putExtra("height", giftTitle.getHeight());
			Window subActivity = manager.startActivity("like", intent);
			View view = subActivity.getDecorView();
			giftLayout.removeAllViews();
			giftLayout.addView(view);

			// Places the container below the title and aligns it to the title's left and right
			// edges. An exception here is only printed, and isRunning is still set afterwards.
			try {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW,  
						ResourceUtil.id("gift_title"));
				lp.addRule(RelativeLayout.ALIGN_LEFT, 
						ResourceUtil.id("gift_title"));
				lp.addRule(RelativeLayout.ALIGN_RIGHT,
						ResourceUtil.id("gift_title"));
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 
						RelativeLayout.TRUE);
				giftLayout.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			isRunning = true;
		}
	} 

	protected void onPause(){
		super.onPause();

	}
	protected void onResume(){
		super.onResume();
		// Re-applies the badges from the current gift list each time the screen comes back to the
		// front.
		fillGiftData();
	}


	/**
	 * 根据广播消息显示各标签的新消息标记
	 */
	class GiftReceiver extends BroadcastReceiver{

		/**
		 * Only ever shows badges. A non-empty new_share, new_invite or new_like extra makes that
		 * badge visible; a missing or empty extra leaves the badge as it was.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String share = intent.getStringExtra("new_share");
			if(!TextUtils.isEmpty(share)){
				imgNewShare.setVisibility(View.VISIBLE);
			}
			String invite = intent.getStringExtra("new_invite");
			if(!TextUtils.isEmpty(invite)){
				imgNewInvite.setVisibility(View.VISIBLE);
			}
			String like = intent.getStringExtra("new_like");
			if(!TextUtils.isEmpty(like)){
				imgNewLike.setVisibility(View.VISIBLE);
			}
		}

	}
}

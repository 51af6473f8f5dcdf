/*
 * Shows the share gift event held in SDKUtils' gift list and lets the user share its link to
 * Facebook to claim a reward. onCreate binds the views and sizes the banner. initImageLoader then
 * sets up the image loader and the share dialog with its callback. fillShareData fills in the
 * banner, button label, help text and share content from the event. The share button opens the
 * dialog in feed mode. Its result comes back through onActivityResult to the callback, which asks
 * FacebookGiftAPITask for the reward unless the event is already claimed, and refreshes the screen
 * on success.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.ShareEventBean;
import com.talrevik.user.bean.ShareMessageBean;

/**
 * 分享礼包页面。显示来自服务器的分享活动信息，通过facebook分享领取奖励
 *
 */
public class ShareGiftActivity extends Activity {
	private static final String TAG = "ShareGiftActivity";
	private ImageView imgShareGift ;
	private ImageView imgDirection;
	private ImageLoader imageLoader;    //获取网络上的图片
	private DisplayImageOptions options;
	/**
	 * Created in initImageLoader; onActivityResult forwards every result to it so that the share
	 * callback fires.
	 */
	CallbackManager	callbackManager;
	ShareDialog shareDialog;
	private LinearLayout layout_overtime;//活动过期时显示的布局
	private Button postStatusUpdateButton;
	/**
	 * Built by fillShareData only when the event has share message data; while it is null, the
	 * share button does nothing.
	 */
	private ShareLinkContent shareLinkContent;
	/**
	 * Help text of the event; the description image opens ActionDirectionActivity with it only
	 * when it is non-empty.
	 */
	private String direction;
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Any exception while inflating or binding is only printed, and setup continues with
	// initImageLoader and fillShareData.
	try {
		setContentView(ResourceUtil.layout("talrevik_share_gift"));
		
		postStatusUpdateButton=(Button)findViewById(ResourceUtil.id("img_gift_has_sended"));//share button
		postStatusUpdateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickPostStatusUpdate();
			}
		});
		imgShareGift = (ImageView) findViewById(ResourceUtil.id("img_share_gift"));
		int width=getIntent().getIntExtra("width", LayoutParams.WRAP_CONTENT);//get the width from the previous activity
		int height=getIntent().getIntExtra("height", LayoutParams.WRAP_CONTENT);
		// the height is derived from the width
		height=(int)(width/1.875);
		imgShareGift.setLayoutParams(new LayoutParams(width,height));
		imgShareGift.setBackgroundColor(Color.parseColor("#FDF7EB"));//background color of the image
		layout_overtime = (LinearLayout) findViewById(ResourceUtil.id("layout_overtime"));
		imgDirection=(ImageView)findViewById(ResourceUtil.id("img_activite_direction"));//activity description
		imgDirection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(direction)){
					Intent intent=new Intent(ShareGiftActivity.this, ActionDirectionActivity.class);
					intent.putExtra("direction", direction);
					startActivity(intent);
				}
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
	// 初始化imageLoader
	initImageLoader(this);
	// Runs after initImageLoader because it uses imageLoader and options, which are set there.
	fillShareData();
}
	/**
	 * @param context
	 * 初始化imageLoader,图片加载，并注册facebook分享回调
	 */
	 public void initImageLoader(Context context) {
		 // Thread priority is NORM_PRIORITY - 2, which is 3. Tasks run last-in first-out so the
		 // newest request loads first, and disk cache files are named by the MD5 of the image URI.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .writeDebugLogs()
	                .build();
	        ImageLoader.getInstance().init(config);
	        imageLoader = ImageLoader.getInstance();
	        // Displayed images are cached both in memory and on disk, and EXIF orientation is
	        // applied.
	        options = new DisplayImageOptions.Builder()// 设置对应的参数
	                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
	                .build();
        // Created here rather than in onCreate, so onActivityResult relies on this method having
        // run.
        callbackManager = CallbackManager.Factory.create();
        
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            	// An empty post id and a real one are only logged differently; both go on to the
            	// toast and the reward claim.
            	if(StringUtils.isEmpty(result.getPostId())){
            		Log.d(TAG, "分享取消");
            	} else {
            		Log.d(TAG, "分享成功: " + result.getPostId());
            	}
            	
            	DialogUtils.showToast(SDKUtils.getInstance().appContext, ResourceUtil.string("share_complete_isRewards"));
            	// 分享成功后给到领取奖励的接口
            	final GiftListBean giftBean = SDKUtils.getInstance().getInfo().getGiftList();
            	if(giftBean != null && giftBean.getShareEvent() != null){
            		ShareEventBean bean = giftBean.getShareEvent();
            		// 2: 已领取
            		if(bean.getStatus() != 2){
            		FacebookGiftAPITask.FacebookGiftRewards fbGiftRewardsTask = new FacebookGiftAPITask.FacebookGiftRewards(ShareGiftActivity.this, FacebookGiftAPITask.REWARD_TYPE_SHARE, bean.getShare().getId(), new TalreVikInnerCallback() {
						
						@Override
						public void success(String resultData) {
							Log.d(TAG, "领取分享奖励成功: " + resultData);
							DialogUtils.showToast(ShareGiftActivity.this, ResourceUtil.string("share_gift_hadsend"));
							// 刷新分享的按钮文字
							fillShareData();
						}
						
						@Override
						public void fail(String resultData) {
							Log.d(TAG, "领取分享奖励出错: " + resultData);
						}
					});
            		fbGiftRewardsTask.execute();
            		}
            	}
            }

            @Override
            public void onCancel() {
            	Log.d(TAG, "分享取消: ");
            }

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "分享出现错误: " + error.getLocalizedMessage());
			}


        });
	}

	 /**
	  * Reads the share event from the gift list on every call; with no gift list or no event it
	  * changes nothing.
	  */
	 private void fillShareData(){
		 final GiftListBean giftBean = SDKUtils.getInstance().getInfo().getGiftList();
		 	if(giftBean != null && giftBean.getShareEvent() != null){
            	// An enabled value of 0 shows the expired layout and hides the banner, 1 does the
            	// reverse, and any other value hides both.
            	layout_overtime.setVisibility(giftBean.getShareEvent().getEnabled() == 0 ? View.VISIBLE : View.GONE);
            	imgShareGift.setVisibility(giftBean.getShareEvent().getEnabled() == 1 ? View.VISIBLE : View.GONE);
            	ShareEventBean bean = giftBean.getShareEvent();
            	imageLoader.displayImage(bean.getEventImageUrl(), imgShareGift, options);
            	int status = bean.getStatus();
            	// Every status uses the same background; only 2 gets the received label, and every
            	// other value gets the share label.
            	switch(status){
            	case 2: // 领取完成	
            		postStatusUpdateButton.setBackgroundResource(ResourceUtil.drawable("gift_immediate_share"));
            		postStatusUpdateButton.setText(ResourceUtil.string("fbevent_received"));
            		break;
            	// 未领取
            	case 1:
            		postStatusUpdateButton.setBackgroundResource(ResourceUtil.drawable("gift_immediate_share"));
                	postStatusUpdateButton.setText(ResourceUtil.string("share_gift_send"));
            		break;
            	default : // 未领取
                	postStatusUpdateButton.setBackgroundResource(ResourceUtil.drawable("gift_immediate_share"));
                	postStatusUpdateButton.setText(ResourceUtil.string("share_gift_send"));
            		break;
            	}
            	direction = bean.getHelp();
            	
            	
            	// Without share message data, shareLinkContent keeps its earlier value, which is
            	// null on the first fill.
            	ShareMessageBean msgBean = bean.getShare();
            	if(msgBean != null){
            		// The title and description are taken as given, and both URLs go through
            		// Uri.parse.
            		shareLinkContent = new ShareLinkContent.Builder().setContentTitle(msgBean.getTitle()).setContentDescription(msgBean.getDescription())
            		.setContentUrl(Uri.parse(msgBean.getContentUrl()))
            		.setImageUrl(Uri.parse(msgBean.getImageUrl())).build();
            	}
            	
			}
	 }
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  // callbackManager is set by initImageLoader, which onCreate always calls before any
		  // result can arrive.
		  callbackManager.onActivityResult(requestCode, resultCode, data);
	}

private void onClickPostStatusUpdate(){
    	// Nothing happens if the Facebook share dialog cannot show link content or no content has
    	// been built.
    	if (ShareDialog.canShow(ShareLinkContent.class) && shareLinkContent!=null) {
			shareDialog.show(shareLinkContent, ShareDialog.Mode.FEED);
		}

    }
}

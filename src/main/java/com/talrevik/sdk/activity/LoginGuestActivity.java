/*
 * Shows the stored account's status screen, with options to enter the game, bind, change password,
 * log out or contact customer service. initPlatform reads the stored login status and third-party
 * accounts through TalreVikGeneraryUsing and sets the title and which controls are visible. Status
 * 0 titles the screen with the guest string plus the last login user. Status 2 uses the email, or
 * the facebook_id string plus the first third-party name with a bound-account row. Status 1 uses
 * the facebook_id string plus the first third-party name. Enter game starts QuickLoginTask with
 * AccountUtils' callback; bind and revise open other screens and finish this one.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

public class LoginGuestActivity extends Activity implements View.OnClickListener{
	private LinearLayout bindTalrevikAccountLayout;
	private TextView title;
	private TextView talrevikAccount;
	private TextView bindtextview;
	private TextView customerService;
	private Button bindButton;
	private Button enterGameButton;
	private Button logoutButton;
	private Button reviseButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window settings must come before setContentView for the title removal to be
		// accepted.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_loginguestactivity"));
		initPlatform();
	}
	private void initPlatform(){
		bindTalrevikAccountLayout = (LinearLayout) findViewById(ResourceUtil.id("bindTalrevikAccountLayout"));
		title = (TextView) findViewById(ResourceUtil.id("title"));
		talrevikAccount = (TextView) findViewById(ResourceUtil.id("talrevikAccount"));
		bindtextview = (TextView) findViewById(ResourceUtil.id("bindtextview"));
		customerService = (TextView) findViewById(ResourceUtil.id("customerService"));
		customerService.setOnClickListener(this);
		bindButton = (Button) findViewById(ResourceUtil.id("bindbutton"));
		bindButton.setOnClickListener(this);
		reviseButton = (Button) findViewById(ResourceUtil.id("revisepassword"));
		reviseButton.setOnClickListener(this);
		enterGameButton = (Button) findViewById(ResourceUtil.id("entergamebutton"));
		enterGameButton.setOnClickListener(this);
		logoutButton = (Button) findViewById(ResourceUtil.id("logoutbutton"));
		logoutButton.setOnClickListener(this);
		
		int status = TalreVikGeneraryUsing.getStatus(SDKUtils.getInstance().appContext);
		// Stays empty for any status other than 0, 1 or 2, which leaves the title blank.
		String titleText = "";
		AccountThirdBean[] bean = TalreVikGeneraryUsing.getAccountThird(SDKUtils.getInstance().appContext);
		if(status == 0){
			titleText = ResourceUtil.string("Guest")+TalreVikGeneraryUsing.getLastLoginUser(SDKUtils.getInstance().appContext);
			reviseButton.setVisibility(View.GONE);
		}else if(status == 2){
			// With a third-party record, the first entry's name titles the screen and the stored
			// email is shown in the bind row; without one, the email itself becomes the title.
			if(bean != null && bean.length>0){
				titleText = ResourceUtil.string("facebook_id")+bean[0].getThirdparty_name();
				talrevikAccount.setText(TalreVikGeneraryUsing.getEmail(SDKUtils.getInstance().appContext));
				bindTalrevikAccountLayout.setVisibility(View.VISIBLE);
			}else{
				titleText = TalreVikGeneraryUsing.getEmail(SDKUtils.getInstance().appContext);
			}
			// Only status 2 hides the bind prompt and bind button and shows the password change
			// button; the other branches only hide the revise button.
			bindtextview.setVisibility(View.GONE);
			bindButton.setVisibility(View.GONE);
			reviseButton.setVisibility(View.VISIBLE);
		}else if(status == 1 ){
			// Uses the first third-party entry's name, as in status 2.
			titleText = ResourceUtil.string("facebook_id")+bean[0].getThirdparty_name();
			reviseButton.setVisibility(View.GONE);
		}
		title.setText(titleText);
	}


	@Override 
	protected void onResume() { 
		super.onResume();
	} 

	@Override
	public void onClick(View clickedView) {
		if(clickedView.getId() == customerService.getId()){
			TalreVikGeneraryUsing.sendEmail(this);
		}else if(clickedView.getId() == bindButton.getId()){
			Intent intent = new Intent(LoginGuestActivity.this,BindAccountActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			this.finish();
		}else if(clickedView.getId() == logoutButton.getId()){
			// Logout only shows a dialog from TalreVikGeneraryUsing; this screen is not finished
			// here.
			TalreVikGeneraryUsing.showLogoutDialog(this);
		}else if(clickedView.getId() == enterGameButton.getId()){
			// Unlike bind and revise, entering the game does not finish this screen here; the next
			// step is left to the callback from AccountUtils.
			new SDKAPITasks.QuickLoginTask(LoginGuestActivity.this, AccountUtils.getInstance().getParamCallbackListener()).execute();
		}else if(clickedView.getId() == reviseButton.getId()){
			Intent intent = new Intent(LoginGuestActivity.this,RevisePasswordActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			this.finish();
		}

	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent evt) { 
		// Returning false without calling super keeps the back key from leaving this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, evt); 
		}
	} 
}

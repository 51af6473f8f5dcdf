/*
 * Shows the entry login screen. It offers account login or sign up, quick start as a new account,
 * a Facebook login and a customer service email. onCreate initialises the Facebook SDK and a
 * callback manager, then initPlatform binds the views and registers AccountUtils' Facebook result
 * handler on LoginManager. A Facebook login started from the hidden LoginButton comes back through
 * onActivityResult, which passes it to the callback manager and so to that handler. onResume
 * decides on each resume whether the third-party row and the Facebook button are shown, using the
 * channels in the SDK init params.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

/**
 * 登陆页面：facebook登录、登录/注册、快速开始
 */

public class LoginNewUserActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginNewUserActivity";
    private Button loginSignButton;
    private Button quickStartButton;
    private ImageButton pfFacebookButton;
    /**
     * Facebook's own login button; it is not clicked by the user but triggered through
     * performClick from the custom Facebook image button, so the read permissions are set on it.
     */
    private LoginButton facebookWidget;
    // facebook回调接口
    private CallbackManager facebookCallbackManager;
    private TextView customerService;//客服  用于发送用户信息发送至邮件。
    private LinearLayout thirdLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager is created and before LoginManager is
        // used in initPlatform.
        FacebookSdk.sdkInitialize(this);
        // Create a callbackManager to handle the login responses.
        facebookCallbackManager = CallbackManager.Factory.create();
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.layout("talrevik_loginmainactivity"));//load the xml file
        // Runs after setContentView because every findViewById in it needs the inflated layout.
        initPlatform();


    }

    /**
     * Binds the views and makes this activity the click listener for the login, quick start,
     * Facebook and customer service views. The LoginManager callback registered first receives the
     * result of any Facebook login started from this screen.
     */
    private void initPlatform() {
        // Callback registration
        LoginManager.getInstance().registerCallback(facebookCallbackManager,AccountUtils.getInstance().getLoginFacebookResult(this));

        thirdLinearLayout= (LinearLayout) findViewById(ResourceUtil.id("thirrdloginbutton"));//layout holding the third-party login buttons
        loginSignButton = (Button) findViewById(ResourceUtil.id("login"));
        loginSignButton.setOnClickListener(this);

        quickStartButton = (Button) findViewById(ResourceUtil.id("quickstart"));
        quickStartButton.setOnClickListener(this);

        pfFacebookButton = (ImageButton) findViewById(ResourceUtil.id("fb"));
        pfFacebookButton.setOnClickListener(this);
        facebookWidget= (LoginButton) findViewById(ResourceUtil.id("facebookWidget"));
        // Asks for public_profile and email; onClick later checks for the email permission on the
        // current token to decide whether a new login is needed.
        facebookWidget.setReadPermissions("public_profile","email");
        customerService= (TextView) findViewById(ResourceUtil.id("customerService"));
        customerService.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, so each clickable view in the layout needs a distinct
        // id.
        if (v.getId() == loginSignButton.getId()) {//login/sign up button
        	
            Intent it = new Intent(this,LoginActivity.class);
            startActivity(it);
            overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
            // The entry screen is finished so it does not stay on the back stack under
            // LoginActivity.
            finishUi();
        } else if (v.getId() == pfFacebookButton.getId()) {  //clicking Facebook button

            //检查app是否登陆facebook且有给予过email权限
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A saved token that already holds the email permission goes straight to AccountUtils,
            // skipping the Facebook dialog. With no token, or a token without email, the hidden
            // widget runs a fresh login whose result arrives through onActivityResult.
            if(accessToken!=null && accessToken.getPermissions().contains("email")){

                AccountUtils.getInstance().hasFacebookLogin(this,accessToken);
            } else{
            	//ask permission to access Facebook
                Log.d(TAG,"xxxxxxxxxxxxxxxxxxxx");
                facebookWidget.performClick();//simulated call
            }
        } else if(v.getId() == customerService.getId()){//customer service: send an email
            TalreVikGeneraryUsing.sendEmail(this);
        } else if(v.getId() == quickStartButton.getId()){//quick start button

            // Quick start registers a new account in the background; its outcome goes to the
            // shared parameter callback listener from AccountUtils.
            SDKAPITasks.QuickRegisterTask quickLogin = new SDKAPITasks.QuickRegisterTask(this, AccountUtils.getInstance().getParamCallbackListener());
            quickLogin.execute();
        }
    }

    @Override
    protected void onResume() {
		super.onResume();
		// The third-party list comes from the init parameters held by SDKUtils and is read again
		// on every resume.
		AccountThirdBean[] beans= SDKUtils.getInstance().getInfo().getInitParams().getThird();
		// A non-empty list shows the row but hides the Facebook button until a FACEBOOK channel is
		// found. For example, a list holding only other channels leaves the row visible with no
		// Facebook button. A null or empty list hides the whole row.
		if(beans!=null&&beans.length!=0){
		thirdLinearLayout.setVisibility(View.VISIBLE);
		pfFacebookButton.setVisibility(View.GONE);
		for (AccountThirdBean accountBean : beans){
			SDKChannelEnum.AccountChannel loginChannel = SDKChannelEnum.getChannelEnum(accountBean.getChannel());
			switch (loginChannel) {
			case FACEBOOK:
				pfFacebookButton.setVisibility(View.VISIBLE);
				break;
			}
		}
		}else{
			thirdLinearLayout.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) {
            // Forwarding is needed for the Facebook login result to reach the callback registered
            // in initPlatform.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keys other than back go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes this screen; called after moving on to LoginActivity.
     */
    private void finishUi() {
        finish();
    }
}

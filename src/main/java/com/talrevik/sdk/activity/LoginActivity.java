/*
 * Shows the email login screen and routes its links. Sign-up, back (to the new-user screen) and
 * forgot-password each open another screen and finish this one; customer service starts an email
 * through TalreVikGeneraryUsing. The login button checks, in order, that the email is non-empty,
 * that it matches the pattern and that the password is non-empty. It shows a toast and stops at
 * the first failure, and only then starts UserLoginTask with the account callback from
 * AccountUtils.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;

public class LoginActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView signupTextView;
	private TextView customerService;
	private TextView forgotpassword;
	private Button loginbutton;
	private TextView email;
	private TextView password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_loginactivity"));
		initPlatform();
	}
	/**
	 * Binds views by resource name through ResourceUtil. The password field is masked with
	 * PasswordTransformationMethod but keeps the default typeface.
	 */
	private void initPlatform(){
		signupTextView = (TextView) findViewById(ResourceUtil.id("signup"));
		signupTextView.setOnClickListener(this);


		back = (ImageView) findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);

		customerService = (TextView) findViewById(ResourceUtil.id("customerService"));
		customerService.setOnClickListener(this);		

		forgotpassword = (TextView) findViewById(ResourceUtil.id("forgotpassword"));
		forgotpassword.setOnClickListener(this);

		loginbutton = (Button) findViewById(ResourceUtil.id("loginbutton"));
		loginbutton.setOnClickListener(this);

		email = (TextView) findViewById(ResourceUtil.id("email"));

		password = (TextView) findViewById(ResourceUtil.id("password"));
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	public void onClick(View clickedView) {
		// Clicks are matched by view id, so the branches are tried in this order and the first id
		// that matches wins.
		if(clickedView.getId() == signupTextView.getId()){
			Intent intent = new Intent(LoginActivity.this,SignUpActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			this.finish();
		}else if(clickedView.getId() == back.getId()){
			Intent intent = new Intent(LoginActivity.this,LoginNewUserActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			this.finish();
		}else if(clickedView.getId() == customerService.getId()){
			TalreVikGeneraryUsing.sendEmail(this);
		}else if(clickedView.getId() == forgotpassword.getId()){
			Intent intent = new Intent(LoginActivity.this,GetVerifyCodeActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			this.finish();
		}else if(clickedView.getId() == loginbutton.getId()){
			
			if(StringUtils.isEmpty(email.getText().toString())){
				DialogUtils.showToast(LoginActivity.this, ResourceUtil.string("OTKAccountIsEmpty"));
				return;
			}
			String emailReg = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
			if(!email.getText().toString().matches(emailReg)){
				DialogUtils.showToast(LoginActivity.this, ResourceUtil.string("OTKAccountIsIncorrect"));
				return;
			}
			if(StringUtils.isEmpty(password.getText().toString())){
				DialogUtils.showToast(LoginActivity.this, ResourceUtil.string("OTKPasswordIsEmpty"));
				return;
			}
			// The email and password are read again here and passed as the task's two execute
			// arguments, in that order.
			new SDKAPITasks.UserLoginTask(LoginActivity.this, AccountUtils.getInstance().getParamCallbackListener()).execute(email.getText().toString(), password.getText().toString());

		}

	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent evt) { 
		// Returning false without calling super keeps the back key from closing this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, evt); 
		}
	} 
}

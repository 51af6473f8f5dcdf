/*
 * Handles the first stage of password recovery. The user asks for a code sent to an email, then
 * submits that code; on success the screen hands over to ResetPasswordActivity with the email and
 * a reset token. Sending starts a 60-second countdown on the send button while
 * ForgetPasswordWithSendCodeTask runs. Back returns to LoginActivity.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.User;

public class GetVerifyCodeActivity extends Activity implements  OnClickListener {

	private Button sendButton;
	private Button confirmButton;
	private TextView email;
	private TextView code;
	private TextView customerService;
	private ImageView back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_forgotpwactivity"));

		initPlatform();
	}

	private void initPlatform() {

		sendButton = (Button) findViewById(ResourceUtil.id("sendbutton"));

		sendButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(ResourceUtil.id("confirmbutton"));
		confirmButton.setOnClickListener(this);
		email = (TextView)findViewById(ResourceUtil.id("email"));
		code = (TextView)findViewById(ResourceUtil.id("code"));
		back = (ImageView) findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);

		customerService = (TextView) findViewById(ResourceUtil.id("customerService"));
		customerService.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==customerService.getId()){
			TalreVikGeneraryUsing.sendEmail(this);
		}else if (v.getId() == back.getId()) {

			// Back always leads to LoginActivity, unlike the bind screen, which picks a target by
			// login state.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			finish();

		} else if (v.getId() == sendButton.getId()) {

			if (StringUtils.isEmpty(email.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsEmpty"));
			} else if( !email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsIncorrect"));
			}else{
				// Resend cooldown
				int timer = 1000 * 60;
				// The countdown starts before the request task and whatever its outcome. Each
				// one-second tick disables the button and shows the whole seconds left by integer
				// division, so 42,700 ms left shows as send(42). onFinish restores the plain label
				// and enables the button again.
				new CountDownTimer(timer, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						sendButton.setEnabled(false);
						sendButton.setText(ResourceUtil.string("send")+"("+millisUntilFinished/1000+")");
					}

					@Override
					public void onFinish() {
						sendButton.setEnabled(true);
						sendButton.setText(ResourceUtil.string("send"));
					}

				}.start();
				new SDKAPITasks.ForgetPasswordWithSendCodeTask(this).execute(email.getText().toString());
			}
		} else if (v.getId() == confirmButton.getId()) {
			// Only the code is checked for emptiness. The email sent with it is whatever the field
			// holds now, without the format check used when sending.
			if(StringUtils.isEmpty(code.getText().toString())){
				DialogUtils.showToast(this, ResourceUtil.string("OTKPleaseEnterVerifyCode"));
			}else {
				// Only loginSuccess acts; every other outcome leaves the user on this screen with
				// no message.
				new SDKAPITasks.ConfirmResetPasswordCodeTask(this, new TalreVikCallBack.UserCallBack() {

					@Override
					public void loginCancel() {

					}

					@Override
					public void loginSuccess(User pResultInfo) {

						Intent skipIntent = new Intent(GetVerifyCodeActivity.this, ResetPasswordActivity.class);
						skipIntent.putExtra("mail", email.getText().toString());
						// ResetPasswordActivity receives the email under "mail" and the token from
						// the confirmation result under "resetToken".
						skipIntent.putExtra("resetToken", pResultInfo.getResetPwdToken());
						startActivity(skipIntent);
						overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
						// finish takes this screen off the back stack once the reset screen has
						// started.
						finish();
					}

					@Override
					public void loginFail(User pResultInfo) {
					}

					@Override
					public void loginUnKnowException() {

					}

					@Override
					public void logout() {

					}
				}).execute(email.getText().toString(), code.getText().toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is swallowed; navigation goes through the back button only
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}

/*
 * onCreate keeps the mail and reset token extras in fields, then initPlatform finds the views and
 * masks both password fields. onClick either starts the previous step and finishes, or runs the
 * local password checks. When every check passes, ResetPasswordTask is started, and this screen
 * stays open while it runs.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;

/**
 * Last step of a password reset. GetVerifyCodeActivity passes the extras "mail" and "resetToken";
 * the new password and its confirmation go to ResetPasswordTask, whose result reaches the
 * AccountUtils parameter callback. Back returns to GetVerifyCodeActivity.
 */
public class ResetPasswordActivity extends Activity implements OnClickListener {
	private TextView upnewpassword;
	private TextView confirmnewpassword;
	private Button resetPasswordButton;
	private ImageView back;
	private String mail;
	private String resetToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_resetpasswordactivity"));
		// getStringExtra gives null for a missing extra, and that null goes to the task unchanged.
		mail = getIntent().getStringExtra("mail");
		resetToken = getIntent().getStringExtra("resetToken");
		initPlatform();
	}

	private void initPlatform() {
		upnewpassword = (TextView) findViewById(ResourceUtil.id("upnewpassword"));
		upnewpassword.setTypeface(Typeface.DEFAULT);
		// Both fields are masked, so neither the password nor its confirmation shows in clear.
		upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmnewpassword = (TextView) findViewById(ResourceUtil.id("confirmnewpassword"));
		confirmnewpassword.setTypeface(Typeface.DEFAULT);
		confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
		resetPasswordButton = (Button) findViewById(ResourceUtil.id("resetpasswordbutton"));
		resetPasswordButton.setOnClickListener(this);
		back = (ImageView) findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back.getId()) {
			Intent intent = new Intent(this, GetVerifyCodeActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			finish();
		} else if (v.getId() == resetPasswordButton.getId()) {
			// Checks as in RevisePasswordActivity, only the first failure is shown: empty new
			// password, 6 to 20 letters or digits, confirmation mismatch.
			String newPassword = upnewpassword.getText().toString();
			// Emptiness is tested first so an empty field gets its own toast rather than the
			// length one.
			if (StringUtils.isEmpty(newPassword)) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKnewPasswordIsEmpty"));
			} else if (!newPassword.matches("^([A-Za-z]|[0-9]){6,20}$")) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPleaseEnterASixToSixteenDigitPassword"));
			} else if (!newPassword.equals(confirmnewpassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPasswordIncorrectPleaseEnterAgain"));
			} else {
				// The task takes email, reset token and new password in that order.
				new SDKAPITasks.ResetPasswordTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute(mail,
						resetToken, newPassword);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed; navigation goes through the back image only.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

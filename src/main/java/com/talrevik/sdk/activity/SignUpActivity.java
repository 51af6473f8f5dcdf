/*
 * Runs the sign-up form. initPlatform looks up the views and masks both password fields, and
 * onClick routes taps on the back image, policy text and sign-up button. The sign-up tap runs a
 * chain of local checks that stops at the first failure with its toast. Only when all pass does it
 * call RegisterTask, and the screen is not finished on submit. The hardware back key does nothing.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;

/**
 * E-mail sign-up screen, opened from LoginActivity. Collects an email, a password and its
 * confirmation and submits them to RegisterTask; the result goes to the AccountUtils parameter
 * callback. Back returns to LoginActivity.
 */
public class SignUpActivity extends Activity implements OnClickListener {
	private Button signupbutton;
	private TextView policy;
	private ImageView back;
	private CheckBox checkBoxagree;
	private TextView email;
	private TextView uppassword;
	private TextView confirmpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_signupactivity"));
		initPlatform();
	}

	private void initPlatform() {
		back = (ImageView) findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);
		policy = (TextView) findViewById(ResourceUtil.id("policy"));
		policy.setOnClickListener(this);
		signupbutton = (Button) findViewById(ResourceUtil.id("signupbutton"));
		signupbutton.setOnClickListener(this);
		email = (TextView) findViewById(ResourceUtil.id("email"));
		uppassword = (TextView) findViewById(ResourceUtil.id("uppassword"));
		confirmpassword = (TextView) findViewById(ResourceUtil.id("confirmpassword"));
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
		// The box is only read at submit time; ticking it starts nothing.
		checkBoxagree = (CheckBox) findViewById(ResourceUtil.id("checkBoxagree"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back.getId()) {
			// A fresh LoginActivity is started and this screen finished, so whatever was typed
			// here is dropped.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			finish();
		} else if (v.getId() == policy.getId()) {
			// Only shows the terms popup; nothing here ticks checkBoxagree afterwards, so the
			// player must still tick it.
			DialogUtils.createPopWindow(this, ResourceUtil.string("policy"),
					ResourceUtil.string("notice_iagree"), ResourceUtil.string("SDKTERMOFSERVICE1"));
		} else if (v.getId() == signupbutton.getId()) {
			// Same checks, order and toasts as BindAccountActivity; only the first failure is
			// shown.
			if (StringUtils.isEmpty(email.getText().toString())) {
				// The email is checked for presence, then for format through StringUtils.isEmail,
				// before any password check.
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsEmpty"));
			} else if (!StringUtils.isEmail(email.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsIncorrect"));
			} else if (StringUtils.isEmpty(uppassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPasswordIsEmpty"));
			} else if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPasswordIncorrectPleaseEnterAgain"));
			} else if (StringUtils.isEmpty(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKReEnterPasswordCannotBeEmpty"));
			} else if (!checkBoxagree.isChecked()) {
				// Agreement is checked last, so a player with bad fields sees those toasts first.
				DialogUtils.showToast(this, ResourceUtil.string("Pleaseagreetotheterms"));
			} else {
				// Arguments go to the task in this order: email first, then password.
				new SDKAPITasks.RegisterTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute(email.getText()
						.toString(), uppassword.getText().toString());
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

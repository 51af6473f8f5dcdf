/*
 * Binds an email and password to the current account. onCreate builds a full-screen window with no
 * title, and initPlatform looks up the views and makes this activity their click listener. onClick
 * checks the form before starting UserBindTask, whose result goes to the listener held by
 * AccountUtils, not to this screen. Back navigation returns to the user or the guest login screen,
 * depending on the login state in SDKUtils.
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
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;

public class BindAccountActivity extends Activity implements OnClickListener {
	private Button bindbutton;
	private TextView policy;
	private TextView customerService;
	private ImageView back;
	private CheckBox checkBoxagree;
	private TextView email;
	private TextView uppassword;
	private TextView confirmpassword;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, because Android rejects a
		// feature request once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_bindactivity"));
		initPlatform();
	}

	private void initPlatform() {

		back = (ImageView) findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);
		policy = (TextView) findViewById(ResourceUtil.id("policy"));
		policy.setOnClickListener(this);
		customerService = (TextView) findViewById(ResourceUtil.id("customerService"));
		customerService.setOnClickListener(this);
		bindbutton = (Button) findViewById(ResourceUtil.id("bindbutton"));
		bindbutton.setOnClickListener(this);
		email = (TextView) findViewById(ResourceUtil.id("email"));
		uppassword = (TextView) findViewById(ResourceUtil.id("uppassword"));
		confirmpassword = (TextView) findViewById(ResourceUtil.id("confirmpassword"));
		// Each password field gets a password transformation so its text is masked, and its
		// typeface is set explicitly to the default font.
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
		checkBoxagree = (CheckBox) findViewById(ResourceUtil.id("checkBoxagree"));

	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == customerService.getId()) {
			TalreVikGeneraryUsing.sendEmail(this);
		}
		if (v.getId() == back.getId()) {
			// A logged-in user returns to LoginUserActivity and anyone else to LoginGuestActivity.
			// Both paths use the left/right slide animations and finish this screen so it leaves
			// the back stack.
			if (SDKUtils.getInstance().isLogin()) {
				final Intent intent = new Intent(this, LoginUserActivity.class);
				startActivity(intent);
				overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
				finish();
			} else {
				final Intent intent = new Intent(this, LoginGuestActivity.class);
				startActivity(intent);
				overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
				finish();
			}

		} else if (v.getId() == policy.getId()) {
			DialogUtils.createPopWindow(this, ResourceUtil.string("policy"),
					ResourceUtil.string("notice_iagree"), ResourceUtil.string("SDKTERMOFSERVICE1"));

		} else if (v.getId() == bindbutton.getId()) {

			// Checks run in this order and stop at the first failure with a toast: empty email,
			// email format, empty password, passwords not matching, empty confirmation, terms not
			// ticked.
			if (StringUtils.isEmpty(email.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsEmpty"));
			} else if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKAccountIsIncorrect"));
			} else if (StringUtils.isEmpty(uppassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPasswordIsEmpty"));
			} else if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKPasswordIncorrectPleaseEnterAgain"));
			} else if (StringUtils.isEmpty(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this, ResourceUtil.string("OTKReEnterPasswordCannotBeEmpty"));
			} else if (!checkBoxagree.isChecked()) {
				DialogUtils.showToast(this, ResourceUtil.string("Pleaseagreetotheterms"));
			} else {
				// Only the email and the first password are sent, as two strings in that order.
				new SDKAPITasks.UserBindTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute(email.getText()
						.toString(), uppassword.getText().toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// The back key is swallowed; navigation goes through the back button only
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}

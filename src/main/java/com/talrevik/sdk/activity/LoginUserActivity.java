/*
 * Shows the signed-in user's screen: a title naming the user, plus buttons to bind an account,
 * change the password, log out, go back or enter the game. initPlatform binds the views, then
 * picks the title and which buttons show. It uses the stored login type and the stored third-party
 * accounts, both read through TalreVikGeneraryUsing. Bind and change password open their own
 * screens and close this one; enter game and back only close it.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

/**
 * 登录成功页面。主要是用户信息提示。以及其他操作。 密码修改绑定
 * 
 */
public class LoginUserActivity extends Activity implements OnClickListener {
	private TextView title;
	private TextView talrevikAccount;
	private LinearLayout bindTalrevikAccountLayout;
	private Button bindButton;
	private Button reviseButton;
	private Button enterGameButton;
	private Button logoutButton;
	private ImageView back;
	private TextView customerService;
	private TextView bindtextview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_loginuseractivity"));
		initPlatform();
	}

	private void initPlatform() {
		// 返回
		back=(ImageView)findViewById(ResourceUtil.id("back"));
		back.setOnClickListener(this);
		bindTalrevikAccountLayout = (LinearLayout) findViewById(ResourceUtil
				.id("bindTalrevikAccountLayout"));
		title = (TextView) findViewById(ResourceUtil.id("title"));//标题。显示用户是谁的
		talrevikAccount = (TextView) findViewById(ResourceUtil
				.id("talrevikAccount"));//raycreator的账号
		bindtextview=(TextView) findViewById(ResourceUtil.id("bindtextview"));
		customerService=(TextView)findViewById(ResourceUtil.id("customerService"));
		customerService.setOnClickListener(this);
		bindButton = (Button) findViewById(ResourceUtil.id("bindbutton"));
		bindButton.setOnClickListener(this);
		reviseButton = (Button) findViewById(ResourceUtil.id("revisepassword"));
		reviseButton.setOnClickListener(this);
		enterGameButton = (Button) findViewById(ResourceUtil
				.id("entergamebutton"));
		enterGameButton.setOnClickListener(this);
		logoutButton = (Button) findViewById(ResourceUtil.id("logoutbutton"));
		logoutButton.setOnClickListener(this);
		// Any login type other than 0, 1 or 2 leaves every button in its layout default and the
		// title empty.
		int login_status = TalreVikGeneraryUsing.getStatus(SDKUtils
				.getInstance().appContext);//登录类型
		AccountThirdBean[] beans=TalreVikGeneraryUsing
				.getAccountThird(SDKUtils.getInstance().appContext);
		String showAccountName = "";
		// A guest sees Guest followed by the last login user and gets no change password button.
		if (login_status == 0) {//游客登录
			showAccountName = ResourceUtil.string("Guest")
					+ TalreVikGeneraryUsing.getLastLoginUser(SDKUtils
							.getInstance().appContext);
			reviseButton.setVisibility(View.GONE);
		} else if (login_status == 2) {//talrevik 账号登录

				// An account with a bound third-party entry is titled with the first entry's name
				// and shows its email in a separate row. Without such an entry, the email becomes
				// the title. Binding is hidden in both cases and change password is shown.
				if(beans!=null&&beans.length>0){
					showAccountName=ResourceUtil.string("facebook_id")+beans[0].getThirdparty_name();
					talrevikAccount.setText(TalreVikGeneraryUsing.getEmail(
							SDKUtils.getInstance().appContext));
					
					bindTalrevikAccountLayout.setVisibility(View.VISIBLE);//第三方账号绑定后会显示raycreator的账号
				} else {
					showAccountName = TalreVikGeneraryUsing.getEmail(SDKUtils
							.getInstance().appContext);
				}
				bindtextview.setVisibility(View.GONE);
				bindButton.setVisibility(View.GONE);
				reviseButton.setVisibility(View.VISIBLE);
		} else if (login_status == 1) {//Facebook 的登录方式
			// The Facebook title uses the first stored third-party entry.
			showAccountName = ResourceUtil.string("facebook_id")+beans[0].getThirdparty_name();
			reviseButton.setVisibility(View.GONE);
		}
		title.setText(showAccountName);
	}

	/**
	 * Nothing is refreshed here; the view state is set once, in onCreate.
	 */
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Bind and change password open the next screen with the slide animation and finish this one,
	 * so a later visit creates a new instance that reads the stored values again.
	 */
	public void onClick(View v) {
		if (v.getId() == customerService.getId()) {
			TalreVikGeneraryUsing.sendEmail(this);
		}else if (v.getId() == bindButton.getId()) {//绑定按钮
			Intent intent = new Intent(this, BindAccountActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			finish();
		}else if (v.getId() == logoutButton.getId()) {//退出登陆 弹出确定框。
			// Logout is left to the confirmation dialog; this screen is not closed here.
			TalreVikGeneraryUsing.showLogoutDialog(this);
		}else if (v.getId() == enterGameButton.getId()) {//结束本页面，进入游戏
			finish();
		}else if (v.getId() == reviseButton.getId()) {//修改密码按钮事件
			Intent intent = new Intent(this, RevisePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			finish();
		} else if (v.getId() == back.getId()) {//返回
			finish();
		}

	}

	/**
	 * The back key is swallowed without calling super, so it cannot close this screen; the back
	 * image and the enter game button are the ways out.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}

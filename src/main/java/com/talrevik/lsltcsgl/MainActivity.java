/*
 * Bridges engine calls to the TalreVik SDK. Each bridge method posts its SDK call to the UI thread
 * and turns SDK callbacks into the callbacks inherited from SDKBridgeActivity: OnInitCallBack,
 * OnLoginCallBack, OnLogoutCallBack and SendMessage. Init must run first. Login results fill
 * userId, which Pay later reads, and role updates hand the SDK a query string of role data.
 * Resume, pause and destroy are forwarded to the SDK singleton after the superclass has run.
 */
package com.talrevik.lsltcsgl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.calrolin.Sdk.LoginStat;
import com.calrolin.Sdk.SDKBridgeActivity;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

public class MainActivity extends SDKBridgeActivity {
	/**
	 * Set only by a successful login and reset to "" on every cancel, failure, unknown exception
	 * or logout, so it is empty whenever no login is active.
	 */
	String userId = "";
	String serverId = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TalreVikSDK.getInstance().release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalreVikSDK.getInstance().onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		TalreVikSDK.getInstance().onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void Init(String callInfo) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// callInfo is not used. On success the engine gets a success message and the SDK's
				// assistive view is shown. On failure a dialog appears whose button calls Init
				// again, so initialization can be retried until it succeeds.
				TalreVikSDK.getInstance().initialization(MainActivity.this, "YOUR_APP_ID", "YOUR_APP_KEY",
						new TalreVikCallBack.InitSDKCallback() {

							@Override
							public void initSucess(String msg) {
								OnInitCallBack("初始化成功");
								TalreVikSDK.getInstance().showAssitive(MainActivity.this);

							}

							@Override
							public void initFail(String msg) {
								ShowAlert("", "SDK initialization failed, try again?");
							}
						});
			}
		});
	}

	public void Login(String callInfo) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Every outcome except success clears both ids and reports LoginStat.Failed with a
				// null id and token, so no stale ids survive a failed attempt.
				TalreVikSDK.getInstance().login(MainActivity.this, new TalreVikCallBack.UserCallBack(){

					@Override
					public void loginCancel() {
						userId = "";
						serverId = "";
						OnLoginCallBack(LoginStat.Failed,null,null);
					}

					@Override
					public void loginFail(User userInfo) {
						userId = "";
						serverId = "";
						OnLoginCallBack(LoginStat.Failed,null,null);
					}

					@Override
					public void loginSuccess(User userInfo) {
						// Success stores only the user id and reports NeedCheckSession with the id
						// and token, not a finished login.
						userId = userInfo.getUserId();
						OnLoginCallBack(LoginStat.NeedCheckSession,userInfo.getUserId(),userInfo.getToken());
					}

					@Override
					public void loginUnKnowException() {
						userId = "";
						serverId = "";
						OnLoginCallBack(LoginStat.Failed,null,null);
					}

					@Override
					public void logout() {
						userId = "";
						serverId = "";
						OnLogoutCallBack("success");
					}

				});




			}
		});
	}

	public void Logout(String callInfo) {
		TalreVikSDK.getInstance().logout();
	}

	public void Pay(final float price, final String itemName, final int amount, final String callBackInfo,
			final String callBackUrl, final String extraData) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The user id comes from the last successful login, so it is non-empty only if
				// Login succeeded before Pay.
				RCPaymentParams params = new RCPaymentParams(MainActivity.this.userId, mUserInfo.serverId, callBackInfo, extraData, callBackInfo);
				TalreVikSDK.getInstance().pay(MainActivity.this, params, new TalreVikCallBack.PayCallBack() {

					@Override
					public void unKnownException() {

					}

					@Override
					public void payNetWorkError(String info) {

					}

					@Override
					public void payFail(String info) {

					}

					@Override
					public void payClose(String info) {

					}

					@Override
					public void payCancel(String info) {

					}

					@Override
					public void paySucess(String info) {
					}

					@Override
					public void paying(String info) {
					}
				});
			}
		});
	}

	public void SetExtraData(String exg) {
	}

	@Override
	public void CreateRole(final String userid, final String nickName, final String lv, final String serverId,
			final String serverName, final String gameData) {
		// The superclass handler runs on the caller's thread; only the SDK update is posted to the
		// UI thread.
		super.CreateRole(userid, nickName, lv, serverId, serverName, gameData);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Role data goes to the SDK as a query string. For example, userid "77", nickName
				// "Ann", lv "5", serverId "2" and serverName "S2" give
				// "roleId=77&roleName=Ann&roleLevel=5&zoneId=2&zoneName=S2".
				String extData = "roleId=" + userid + "&roleName=" + nickName + "&roleLevel=" + lv + "&zoneId=" + serverId + "&zoneName=" + serverName;
				Log.e("MainActivity", extData);
				TalreVikSDK.getInstance().setExtData(MainActivity.this, extData);
			}
		});
	}

	@Override
	public void SetRoleData(final String userid, final String userNickName, final String userLv, final String vipLv,
			final String serverId, final String serverName, final String gameData) {
		super.SetRoleData(userid, userNickName, userLv, vipLv, serverId, serverName, gameData);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Uses the same format as CreateRole; vipLv and gameData are not included.
				String extData = "roleId=" + userid + "&roleName=" + userNickName + "&roleLevel=" + userLv + "&zoneId=" + serverId + "&zoneName=" + serverName;
				Log.e("MainActivity", extData);
				TalreVikSDK.getInstance().setExtData(MainActivity.this, extData);
				// After each role-data update the gift status is fetched and sent to the engine's
				// OnFbShareStateChanged as "flag|count". For example, enabled with 3 new gives
				// "1|3", and disabled with 0 new gives "0|0".
				TalreVikSDK.getInstance().getGift(MainActivity.this, new TalreVikCallBack.GiftCallback() {

					@Override
					public void success(GiftStatus giftStatus) {
						String info;
						if(giftStatus.isEnable()){
							info = "1|" + giftStatus.getNewCount();
						}else{
							info =  "0|" + giftStatus.getNewCount();
						}
						Log.e("MainActivity", "................"+info);
						SendMessage("OnFbShareStateChanged",info);
					}

					@Override
					public void error(String error) {
						// An error is only logged, and the engine receives no message.
						Log.e("MainActivity", "................lianshushibai");
					}
				});
			}
		});
	}

	public  void ShowFbShare() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TalreVikSDK.getInstance().showGift(MainActivity.this);
			}
		});
	}

	void ShowAlert(final String title, final String desc) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setMessage(desc);

				// Pressing the only button restarts initialization through Init.
				builder.setNegativeButton("confirm", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Init("");
					}
				});
				builder.show();
			}
		});
	}

}

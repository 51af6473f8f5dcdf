/*
 * Wraps each SDK action (init, login, registration, password reset, push registration,
 * notifications, role data, orders, payment pages) as a task object that is built with a Context
 * and usually a callback, then run once through execute with positional string arguments. Most
 * constructors show a non-cancelable ProgressDialog at once, so creating a task puts the loading
 * dialog on screen; every early-return validation path in those tasks dismisses it, and the named
 * response handlers receive the task itself so they can reach its dialog, callback and context.
 * Each request is a HashMap of form fields that includes appid and the package name, converted by
 * StringUtils.getParamsWithMap and sent through AccountClient or PaymentClient. The third-party
 * payment and order-list tasks send no request; they pass the encoded fields to a web-view
 * activity instead. Shared state is read from the SDKUtils singleton (app info, appContext) and
 * from the last-login uid and token kept by TalreVikGeneraryUsing.
 */
package com.talrevik.sdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.collect.Maps;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only constants, the task contract and static nested task classes, so callers instantiate a
 * nested class directly and never need an instance of this outer class.
 */
public class SDKAPITasks {

	/**
	 * Push-type codes handed to SDKUtils.setLocalNotifications; only PUSH_TYPE_MANUAL_CONTROL is
	 * referenced here, by the notification-by-id loader, while the by-type loader forwards
	 * whatever type the server returns.
	 */
	public static final String PUSH_TYPE_TIMING = "1";
	public static final String PUSH_TYPE_TRIGGER = "2";
	public static final String PUSH_TYPE_MANUAL_CONTROL = "3";

	/**
	 * Argument count and meaning differ per task; tasks that read params by index without a length
	 * check need at least that many entries, or the array access throws
	 * ArrayIndexOutOfBoundsException before any request is made.
	 */
	interface TaskInterface {
		public void execute(String... params);
	}

	public static class SDKInitTask implements TaskInterface {
		static final String TAG = "SDKInitTask";

		Context context;
		TalreVikCallBack.InitSDKCallback callback;
		/**
		 * Created and shown in the constructor, so it stays visible from construction until a
		 * failed validation in execute or the response handler, which is given this task,
		 * dismisses it.
		 */
		ProgressDialog pdialog;

		public SDKInitTask(Context context,
				TalreVikCallBack.InitSDKCallback callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "", ResourceUtil.string("com_talrevik_loading_text"), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// Init sends the app id and key with the app version, the device number as idfa and
			// the package name; the log line below prints only the key set, so field values are
			// not written to the log.
			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			args.put("appkey", SDKUtils.getInstance().getInfo().getAppKey());
			args.put("appver", StringUtils.getVersion(context));
			args.put("idfa", StringUtils.getDeviceNo(context));
			args.put("package", StringUtils.getPackageName(context));
			RequestParams initReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			// The handler receives the whole task rather than just the callback, giving it the
			// dialog to dismiss and the context it was created with.
			AccountClient.sdkInit(initReqParams,
					new SDKInitTaskResponseHandler(this));
		}
	}

	public static class UserLoginTask implements TaskInterface {
		static final String TAG = "UserLoginTask";

		Context context;
		/**
		 * May be null; every local failure path checks it before calling loginFail.
		 */
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public UserLoginTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "", context.getString(ResourceUtil.getStringId(context, "com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			String email = params[0];
			String password = params[1];
			if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
				pdialog.dismiss();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}

			HashMap<String, String> paramArgs = Maps.newHashMap();
			paramArgs.put("email", email);
			paramArgs.put("password", password);
			paramArgs.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			paramArgs.put("package", StringUtils.getPackageName(context));
			RequestParams loginReqParams = StringUtils.getParamsWithMap(paramArgs);
			Log.i(TAG, "参数为:" + paramArgs.keySet());
			AccountClient.userLogin(loginReqParams,
					new UserLoginTaskResponseHandler(this));
		}
	}

	public static class UserBindTask implements TaskInterface {

		static final String TAG = "UserBindTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public UserBindTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "",
					context.getString(ResourceUtil.getStringId(context,
							"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		}

		@Override
		public void execute(String... regParams) {
			String email = regParams[0];
			String password = regParams[1];
			// Unlike login and register, binding checks only that both values are non-empty, not
			// the email format. On bad input loginFail fires only when no user is logged in, so a
			// logged-in player just sees the dialog close.
			if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
				pdialog.dismiss();
				if (!SDKUtils.getInstance().isLogin() && callback!=null)
					callback.loginFail(null);
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			// The account being bound is identified by the stored last-login uid and token read
			// through appContext, not by anything passed in params.
			args.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils
							.getInstance().appContext));
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("token",
					TalreVikGeneraryUsing
							.getLastLoginToken(SDKUtils.getInstance().appContext));
			args.put("email", email);
			args.put("password", password);
			args.put("package", StringUtils.getPackageName(context));
			RequestParams registReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			AccountClient.userBind(registReqParams,
					new UserBindTaskResponseHandler(this));
		}

	}

	public static class RegisterTask implements TaskInterface {
		static final String TAG = "RegisterTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public RegisterTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "",
					context.getString(ResourceUtil.getStringId(context,
							"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... regParams) {
			String email = regParams[0];
			String password = regParams[1];
			if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
				pdialog.dismiss();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("email", email);
			args.put("password", password);
			// Registration sends the MAC address under the idfa key, whereas init and quick
			// registration send the device number under the same key.
			args.put(
					"idfa",
					StringUtils.getMacAddress(context));
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("package", StringUtils.getPackageName(context));
			RequestParams registReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			AccountClient.registerUser(registReqParams,
					new RegisterTaskResponseHandler(this));
		}
	}

	public static class QuickRegisterTask implements TaskInterface {
		static final String TAG = "QuickRegisterTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public QuickRegisterTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "",context.getString(ResourceUtil.getStringId(context, "com_talrevik_loading_text")),true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... regParams) {
			/*
			 * process the register method
			 */
			HashMap<String, String> args = Maps.newHashMap();
			// Takes no arguments: regParams is ignored and the device number, app id and package
			// alone identify the request, so there is no local failure path and the dialog closes
			// only through the response handler.
			args.put("idfa",
					StringUtils.getDeviceNo(context));
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("package", StringUtils.getPackageName(context));
			RequestParams registReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + registReqParams.toString());
			AccountClient.quickRegisterUser(registReqParams,
					new QuickRegisterTaskResponseHandler(this));
		}

	}

	public static class QuickLoginTask implements TaskInterface {
		static final String TAG = "QuickLoginTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public QuickLoginTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "",
					context.getString(ResourceUtil.getStringId(context,
							"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// A stored last-login user must exist; if it is empty the task fails locally. The
			// request itself carries the stored uid and token, not this user string.
			String user = TalreVikGeneraryUsing.getLastLoginUser(SDKUtils.getInstance().appContext);
			if (StringUtils.isEmpty(user)) {
				pdialog.dismiss();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("token",
					TalreVikGeneraryUsing
							.getLastLoginToken(SDKUtils.getInstance().appContext));
			args.put("package", StringUtils.getPackageName(context));
			RequestParams loginReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			AccountClient.quickLogin(loginReqParams,
					new QuickLoginTaskResponseHandler(this));

		}

	}

	public static class LoginWithThirdPartyAccount implements TaskInterface {
		static final String TAG = "LoginWithThirdPartyAccount";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public LoginWithThirdPartyAccount(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "", context.getString(ResourceUtil.getStringId(context, "com_talrevik_loading_text")),true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// Layout: [channel, openId, token] are required; nickname [3] and email [4] are read
			// only when at least five entries are given, and the business token [5] only with six.
			// With four entries, params[3] is ignored and all three optional fields are sent as
			// empty strings.
			if (params == null || params.length < 3) {
				pdialog.dismiss();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}

			String channelId = params[0];
			String openId = params[1];
			String token = params[2];
			String nickName = "";
			String openEmail = "";
			String businessToken = "";
			if (params.length >= 5) {
				nickName = params[3];
				openEmail = params[4];
				if (params.length >= 6) {
					businessToken = params[5];
				}
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("channel", channelId);
			args.put("thirdpartytoken", token);
			args.put("thirdpartyuserId", openId);
			args.put("thirdpartyuserName", nickName);
			args.put("thirdpartyEmail", openEmail);
			args.put("thirdpartyBusinessToken", businessToken);
			args.put("package", StringUtils.getPackageName(context));
			RequestParams loginReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "第三方账号登陆:" + args.keySet());
			AccountClient.loginWithThirdParty(loginReqParams,
					new LoginWithThirdPartyAccountResponseHandler(this));

		}

	}

	public static class ForgetPasswordWithSendCodeTask implements TaskInterface {
		static final String TAG = "ForgetPasswordWithSendCodeTask";

		Context context;
		ProgressDialog pdialog;

		public ForgetPasswordWithSendCodeTask(Context context) {
			this.context = context;
			pdialog = ProgressDialog.show(context, "",
					context.getString(ResourceUtil.getStringId(context,
							"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// Has no callback; the outcome is only shown as a toast. A missing email closes the
			// dialog silently, and so does a network failure.
			String email = params[0];
			if (StringUtils.isEmpty(email)) {
				pdialog.dismiss();
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("email", email);
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("package", StringUtils.getPackageName(context));
			RequestParams sendCodeReqParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + sendCodeReqParams.toString());
			AccountClient.sendResetPasswordCode(sendCodeReqParams,
					new GsonHttpResponseHandler<ResultBean>(pdialog) {
						@Override
						public void onSuccess(ResultBean o) {
							pdialog.dismiss();

							if (o == null) {
								return;
							}

							// rc 0 shows the success toast; 11, 15 and every other code show the
							// same failure toast, so the branches differ only for 0. A null body
							// just closes the dialog.
							int resultCode = o.getRc();
							switch (resultCode) {
							case 0:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_reset_password_code_send_success"));
								break;
							case 11:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_reset_password_code_send_failure"));
								break;
							case 15:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_reset_password_code_send_failure"));
								break;
							default:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_reset_password_code_send_failure"));
								break;
							}

						}

						public void onFailure(Throwable t) {
							pdialog.dismiss();
						};
					});
		}
	}

	public static class ConfirmResetPasswordCodeTask implements TaskInterface {
		static final String TAG = "ConfirmResetPasswordCodeTask";

		Context context;
		ProgressDialog pdialog;
		TalreVikCallBack.UserCallBack callbackListener;

		public ConfirmResetPasswordCodeTask(Context context,TalreVikCallBack.UserCallBack callbackListener) {
			this.context = context;
			this.callbackListener = callbackListener;
			pdialog = ProgressDialog.show(context, "", context.getString(ResourceUtil.getStringId(context,"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			String email = params[0];
			if (StringUtils.isEmpty(email)) {
				pdialog.dismiss();
				return;
			}

			// A second argument holding the code is required; it is not checked for emptiness and
			// is sent as given.
			String code = params[1];

			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			args.put("email", email);
			args.put("code", code);
			args.put("package", StringUtils.getPackageName(context));

			RequestParams confirmCodeReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());

			AccountClient.confirmResetPasswordCode(confirmCodeReqParams,new GsonHttpResponseHandler<ConfirmResetPasswordCodeResultBean>(pdialog) {
				@Override
				public void onSuccess(ConfirmResetPasswordCodeResultBean o) {
					pdialog.dismiss();

					if (o == null) {
						return;
					}

					int resultCode = o.getRc();
					switch (resultCode) {
					// On rc 0 the caller gets a User holding only the reset token through
					// loginSuccess; that token can be passed as ResetPasswordTask's second
					// argument. Any other code, like a network failure, reports loginFail(null).
					case 0:
						User user = new User();
						user.setResetPwdToken(o.getResetToken());
						callbackListener.loginSuccess(user);
						break;
					default:
						callbackListener.loginFail(null);
						break;
					}
				}

				public void onFailure(Throwable t) {
					pdialog.dismiss();
					callbackListener.loginFail(null);
				};
			});
		}
	}

	public static class ResetPasswordTask implements TaskInterface {
		static final String TAG = "ResetPasswordTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public ResetPasswordTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "", context.getString(ResourceUtil.getStringId(context,"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// Expects [email, resetToken, newPassword]; fewer than three entries or any empty
			// value only closes the dialog and calls nothing on the callback.
			if (params == null || params.length < 3) {
				pdialog.dismiss();
				return;
			}

			String email = params[0];
			String resetToken = params[1];
			String newPassword = params[2];

			if (StringUtils.isEmpty(email) || StringUtils.isEmpty(resetToken)
					|| StringUtils.isEmpty(newPassword)) {
				pdialog.dismiss();
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("email", email);
			args.put("resetPwdToken", resetToken);
			args.put("newPassword", newPassword);
			args.put("package", StringUtils.getPackageName(context));

			RequestParams resetPasswordReqParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			AccountClient.resetPassword(resetPasswordReqParams,
					new ResetPasswordTaskResponseHandler(this));
		}
	}

	public static class RevisePasswordTask implements TaskInterface {
		static final String TAG = "RevisePasswordTask";

		Context context;
		TalreVikCallBack.UserCallBack callback;
		ProgressDialog pdialog;

		public RevisePasswordTask(Context context,
				TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			pdialog = ProgressDialog.show(context, "", context.getString(ResourceUtil.getStringId(context,"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		}

		@Override
		public void execute(String... params) {
			// The user comes from the stored last-login uid, while params supply [oldPassword,
			// newPassword]; a missing uid fails the same way as empty passwords.
			String userId = TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext);
			String oldPassword = params[0];
			String newPassword = params[1];
			if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
				pdialog.dismiss();
				// loginFail is reported only when no user is logged in, matching UserBindTask; a
				// logged-in player only sees the dialog close.
				if (!SDKUtils.getInstance().isLogin() && callback!=null)
					callback.loginFail(null);
				
				return;
			}

			HashMap<String, String> args = Maps.newHashMap();
			args.put("userId", userId);
			args.put("appid", SDKUtils.getInstance()
					.getInfo().getAppId());
			args.put("oldPassword", oldPassword);
			args.put("newPassword", newPassword);
			args.put("package", StringUtils.getPackageName(context));

			RequestParams revisePasswordParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + args.keySet());
			AccountClient.revisePassword(revisePasswordParams,
					new RevisePasswordTaskResponseHandler(this));
		}
	}
	
	public static class RegisteDeviceTokenTask implements TaskInterface {
		private static final String TAG = "RegisteDeviceTokenTask";
		
		Context context;
		public RegisteDeviceTokenTask(Context context){
			this.context = context;
		}

		@Override
		public void execute(String... params) {
			// No dialog and no callback: an empty token returns silently, and both response
			// methods are empty, so the server's answer is discarded. The platform field is fixed
			// to "android".
			String deviceToken = params[0];
			if(StringUtils.isEmpty(deviceToken)){
				return;
			}
			
			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", 
					SDKUtils.getInstance().getInfo().getAppId());
			args.put("deviceToken", deviceToken);
			args.put("idfa", 
					StringUtils.getDeviceNo(context));
			args.put("platform", 
					"android");
			args.put("package", StringUtils.getPackageName(context));
			
			RequestParams registerDeviceTokenParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "RegisteDeviceTokenTask参数为:" + registerDeviceTokenParams.toString());
			AccountClient.regDeviceToken(registerDeviceTokenParams,
					new GsonHttpResponseHandler<RegisterDeviceTokenResultBean>() {
						public void onSuccess(RegisterDeviceTokenResultBean o) {
						};

						public void onFailure(Throwable t) {
						};
					});
		}
		
	}
	
	public static class LoadLocalNotificationByIdTask implements TaskInterface {
		private static final String TAG = "LoadLocalNotificationByIdTask";
		
		Context context;
		public LoadLocalNotificationByIdTask(Context context){
			this.context = context;
		}

		@Override
		public void execute(String... params) {
			String id = params[0];
			if(StringUtils.isEmpty(id)){
				return;
			}
			
			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", 
					SDKUtils.getInstance().getInfo().getAppId());
			args.put("id", id);
			args.put("package", StringUtils.getPackageName(context));
			
			RequestParams loadLocalNotificationByIdParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + loadLocalNotificationByIdParams.toString());
			AccountClient.getLocalNotificationById(loadLocalNotificationByIdParams,
					new GsonHttpResponseHandler<LoadLocalNotificationByIdResultBean>() {
						public void onSuccess(
								LoadLocalNotificationByIdResultBean o) {
							if(o == null) {
								return;
							} 
							
							// Only rc 0 stores the returned notifications, always tagged as
							// manual-control pushes; other codes, a null body and network failures
							// leave stored notifications untouched.
							int resultCode = o.getRc();
							switch (resultCode) {
							case 0:
								SDKUtils.getInstance().setLocalNotifications(
										o.getNotifications(),
										PUSH_TYPE_MANUAL_CONTROL);
								break;
							}
						};

						public void onFailure(Throwable t) {
						};
					});

		}

	}
	
	public static class LoadLocalNotificationByTypeTask implements TaskInterface {
		private static final String TAG = "LoadLocalNotificationByTypeTask";
		
		Context context;
		public LoadLocalNotificationByTypeTask(Context context){
			this.context = context;
		}

		@Override
		public void execute(String... params) {
			// Same flow as the by-id loader, but the type passed to setLocalNotifications is the
			// one in the server response, not the type requested here; the by-id result bean is
			// reused for parsing.
			String type = params[0];
			if(StringUtils.isEmpty(type)){
				return;
			}
			
			HashMap<String, String> args = Maps.newHashMap();
			args.put("appid", 
					SDKUtils.getInstance().getInfo().getAppId());
			args.put("type", type);
			args.put("package", StringUtils.getPackageName(context));
			
			RequestParams loadLocalNotificationByTypeParams = StringUtils
					.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + loadLocalNotificationByTypeParams.toString());
			AccountClient.getLocalNotificationByType(
					loadLocalNotificationByTypeParams,
					new GsonHttpResponseHandler<LoadLocalNotificationByIdResultBean>() {
						public void onSuccess(
								LoadLocalNotificationByIdResultBean o) {
							if (o == null) {
								return;
							}

							int resultCode = o.getRc();
							switch (resultCode) {
							case 0:
								SDKUtils.getInstance()
										.setLocalNotifications(
												o.getNotifications(),
												o.getNotificationType());
								break;
							}
						};

						public void onFailure(Throwable t) {
						};
					});
		}
	}
	
	public static class ExtDataTask implements TaskInterface {
		static final String TAG = "ExtDataTask";

		Context context;
		ProgressDialog pdialog;

		public ExtDataTask(Context context) {
			this.context = context;
			pdialog = ProgressDialog.show(context, "",
					context.getString(ResourceUtil.getStringId(context,
							"com_talrevik_loading_text")), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			// Needs five arguments in the order roleId, roleName, zoneId, zoneName, level; none is
			// validated, so empty values are sent as given, and the user is taken from the stored
			// last-login uid.
			String roleId = params[0];
			String roleName = params[1];
			String zoneId = params[2];
			String zoneName = params[3];
			String level = params[4];

			HashMap<String, String> args = Maps.newHashMap();
			args.put("roleId", roleId);
			args.put("roleName", roleName);
			args.put("zoneId", zoneId);
			args.put("zoneName", zoneName);
			args.put("level", level);
			args.put("userId",TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			args.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			args.put("package", StringUtils.getPackageName(context));
			RequestParams extDataReqParams = StringUtils.getParamsWithMap(args);
			Log.i(TAG, "参数为:" + extDataReqParams.toString());
			AccountClient.setExtData(extDataReqParams,
					new GsonHttpResponseHandler<ResultBean>(pdialog) {
						@Override
						public void onSuccess(ResultBean o) {
							pdialog.dismiss();

							if (o == null) {
								return;
							}

							// rc 0 shows the success toast and every other code the failure toast;
							// a null body or network failure only closes the dialog.
							int resultCode = o.getRc();
							switch (resultCode) {
							case 0:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_ext_data_success"));
								break;
							default:
								TalreVikGeneraryUsing
										.showToast(
												context,
												ResourceUtil
														.getStringId(
																context,
																"com_talrevik_ext_data_failure"));
								break;
							}

						}

						public void onFailure(Throwable t) {
							pdialog.dismiss();
						};
					});
		}

	}

	public static class ConfirmOrderTask implements TaskInterface {
		static final String TAG = "ConfirmOrderTask";

		Activity context;
		RCPaymentParams args;
		ProgressDialog pdialog;
		TalreVikCallBack.PayCallBack callback;

		public ConfirmOrderTask(Context context, RCPaymentParams args,
				TalreVikCallBack.PayCallBack callback) {
			// The cast runs in the constructor, so passing a Context that is not an Activity
			// throws ClassCastException before any dialog is shown.
			this.context = (Activity) context;
			this.args = args;
			this.callback = callback;
			pdialog = ProgressDialog.show(context,"",context.getString(ResourceUtil.getStringId(context,"com_talrevik_loading_text")),true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> paramsArgs = Maps.newHashMap();

			paramsArgs.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			paramsArgs.put("appid", SDKUtils.getInstance()
					.getInfo().getAppId());
			// Confirmation reports payStatus "0" for every call and takes the order, goods,
			// purchase code and purchase data from the payment params given at construction;
			// params passed to execute are ignored.
			paramsArgs.put("orderId", args.getOrderId());
			paramsArgs.put("payStatus",
					"0");
			paramsArgs.put("goodsId", args.getGameGoodsId());
			paramsArgs.put("transactionNumber", args.getPurchaseCode());
			paramsArgs.put("purchaseData",
					String.valueOf(args.getPurchaseData()));
			paramsArgs.put("package", StringUtils.getPackageName(context));
			RequestParams confirmOrderReqParams = StringUtils
					.getParamsWithMap(paramsArgs);
			Log.e(TAG,
					"确认订单信息:"
							+ confirmOrderReqParams.toString());
			PaymentClient.confirmOrder(confirmOrderReqParams,new ConfirmOrderTaskResponseHandler(this));
		}
	}

	public static class RegisterThirdPartyPaymentTask implements TaskInterface {
		static final String TAG = "RegisterThirdPartyPaymentTask";

		Activity context;
		RCPaymentParams args;
		TalreVikCallBack.PayCallBack callback;

		public RegisterThirdPartyPaymentTask(Context context,
				RCPaymentParams args, TalreVikCallBack.PayCallBack callback) {
			this.context = (Activity) context;
			this.args = args;
			this.callback = callback;
		}

		@Override
		public void execute(String... params) {
			// The channel is params[0] when present and non-empty, otherwise the THIRD_PAYMENT
			// entry of SDKChannelEnum.paymentChannel; execute() and execute("") both use that
			// default.
			String payChannel = "";
			if(params != null && params.length > 0)
				payChannel = params[0];
			
			if (StringUtils.isEmpty(payChannel))
				payChannel = SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.THIRD_PAYMENT);

			HashMap<String, String> paramsArgs = Maps.newHashMap();
			paramsArgs.put("appid", SDKUtils.getInstance()
					.getInfo().getAppId());

			paramsArgs.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			paramsArgs.put("serverId",
					args.getServerId());
			paramsArgs.put("payChannel", payChannel);
			paramsArgs.put("package", StringUtils.getPackageName(context));
			paramsArgs.put("language", ResourceUtil.getCurrentLanguage());
			RequestParams registerOrderReqParams = StringUtils
					.getParamsWithMap(paramsArgs);
			Log.e(TAG,
					"请求第三方支付:" + registerOrderReqParams.toString());

			// WebView加载web资源
			String postData = registerOrderReqParams.toString();
			// 向网页请求URL
			Intent intent = new Intent();
			intent.putExtra("loadURL",
					PaymentClient.getThirdPartyPaymentURL());
			intent.putExtra("title", ResourceUtil.string("THIRDPARTY_PATMENT_TITLE"));
			intent.putExtra("postView", postData);
			// FLAG_ACTIVITY_SINGLE_TOP keeps a second copy of the payment screen from being
			// stacked if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(SDKUtils.getInstance().appContext,
					ThirdPartyPaymentActivity.class);
			SDKUtils.getInstance().appContext.startActivity(intent);
			// overridePendingTransition is an Activity method, so SDKUtils' appContext must be an
			// Activity here.
			SDKUtils.getInstance().appContext.overridePendingTransition(
					ResourceUtil.animLeft(), ResourceUtil.animRight());
		}
	}

	public static class RegisterOrderTask implements TaskInterface {
		static final String TAG = "RegisterOrderTask";

		Context context;
		RCPaymentParams args;
		ProgressDialog pdialog;
		TalreVikCallBack.PayCallBack callback;

		public RegisterOrderTask(Context context, RCPaymentParams args,
				TalreVikCallBack.PayCallBack callback) {
			this.context = context;
			this.callback = callback;
			this.args = args;
			pdialog = ProgressDialog.show(context,"",context.getString(ResourceUtil.getStringId(context,"com_talrevik_loading_text")),true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> paramsArgs = Maps.newHashMap();

			paramsArgs.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			paramsArgs.put("appid", SDKUtils.getInstance()
					.getInfo().getAppId());
			paramsArgs.put("serverId",
					args.getServerId());
			paramsArgs.put("cpOrderId",
					args.getCpOrderId());
			paramsArgs.put("goodsId",
					args.getGameGoodsId());
			// The pay channel is always the GOOLE_PLAY entry regardless of the payment params, and
			// the caller's extra data travels as extParams.
			paramsArgs.put("payChannel", SDKChannelEnum.paymentChannel
							.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY));
			paramsArgs.put("extParams",
					args.getExtData());
			paramsArgs.put("package", StringUtils.getPackageName(context));
			RequestParams registerOrderReqParams = StringUtils
					.getParamsWithMap(paramsArgs);
			Log.i(TAG,
					"创建订单/获取支付方式：" + registerOrderReqParams.toString());
			// The response is parsed straight into RCPaymentParams, the same type the caller
			// supplied; callback is used without a null check in both the failure branch and
			// onFailure, so it must be non-null.
			PaymentClient.registerOrder(registerOrderReqParams,new GsonHttpResponseHandler<RCPaymentParams>(pdialog) {
								@Override
								public void onSuccess(RCPaymentParams o) {
									pdialog.dismiss();
									if (o == null) {
										return;
									}
									int resultCode = o.getRc();
									switch (resultCode) {
									case 0:
										// Success hands the server's order to the billing
										// screen; failure reports to the pay callback.
										Intent intent = new Intent(context, InAppBillingActivity.class);
										// The whole parsed response is passed as the payArgs
										// extra, which putExtra accepts only because
										// RCPaymentParams is Serializable or Parcelable.
										intent.putExtra("payArgs", o);
										context.startActivity(intent);
										break;
									default:
										callback.payFail(o.getMsg());
										break;
									}

								}

								public void onFailure(Throwable t) {
									pdialog.dismiss();
									// Network failures report an empty message, unlike server
									// refusals, which forward the server's msg.
									callback.payNetWorkError("");
								};
							});

		}
	}
	
	/**
	 * Has no constructor and keeps no context: uid, app id and package all come through SDKUtils'
	 * appContext, and the encoded fields are posted by WebViewCenterActivity to the order-list URL
	 * rather than sent from here.
	 */
	public static class OrderListWebViewTask implements TaskInterface {
		private static final String TAG = "OrderListWebViewTask";

		@Override
		public void execute(String... params) {
			Log.d(TAG, "goto order list webview");
			HashMap<String, String> paramsArgs = Maps.newHashMap();
			paramsArgs.put("userId",
					TalreVikGeneraryUsing.getLastLoginUid(SDKUtils.getInstance().appContext));
			paramsArgs.put("appid", SDKUtils.getInstance()
					.getInfo().getAppId());
			paramsArgs.put("package", StringUtils.getPackageName(SDKUtils.getInstance().appContext));
			RequestParams orderListWebViewReqParams = StringUtils
					.getParamsWithMap(paramsArgs);
			String postData = orderListWebViewReqParams.toString();

			Intent intent = new Intent();
			intent.putExtra("loadURL", PaymentClient.getOrderListViewURL());
			intent.putExtra("title", ResourceUtil.string("RCSDK_Record"));
			intent.putExtra("postView", postData);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(SDKUtils.getInstance().appContext,
					WebViewCenterActivity.class);
			SDKUtils.getInstance().appContext.startActivity(intent);
			SDKUtils.getInstance().appContext.overridePendingTransition(
					ResourceUtil.animLeft(), ResourceUtil.animRight());
		}
	}

}

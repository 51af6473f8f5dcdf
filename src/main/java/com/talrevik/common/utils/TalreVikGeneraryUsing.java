/*
 * Keeps the SDK's login session in shared preferences and offers small Android helpers for network
 * checks, dialogs, email and URLs. saveLoginUser writes the user, token, bind flags and a list of
 * comma-joined third-party account rows, and stamps the current SDK build. check compares that
 * stamp on startup and calls cleanData when it differs. getAccountThird and getThirdLoginInfo turn
 * those rows into AccountThirdBean objects and back, sharing one field order and Base64 encoding
 * of the name. Helpers that take no Context read SDKUtils' appContext instead.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.talrevik.constant.SDKConstant;
import com.talrevik.sdk.TalrevikSdkVersion;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

import java.util.List;

public class TalreVikGeneraryUsing {
	private static final String TAG = "TalreVikGeneraryUsing";
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Short-circuits, so the connectivity service is only asked when Wi-Fi is not active.
		return isWiFiActive(context) || is3GAvailable(context);

	}
	
	/**
	 * 检查WIFI是否连通
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// A missing connection info counts as IP 0, so Wi-Fi that is switched on but not
		// associated reports false.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		return wifiManager.isWifiEnabled() && ipAddress != 0;
	}

	/**
	 * 检查2G/3G网络是否可用
	 */
	public static boolean is3GAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the active network of any type, not just mobile data, and returns false when the
		// service or the active network is null.
		return connectivityManager == null ? false : connectivityManager.getActiveNetworkInfo() != null ? connectivityManager
				.getActiveNetworkInfo().isAvailable() : false;
	}
	
	public static ProgressDialog createGameDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be dismissed with the back key, so the caller must dismiss it when its
		// work finishes.
		dialog.setCancelable(false);

		return dialog;
	}
		
	/**
	 * 保存登录信息，第三方账号信息按 uid,channel,thirdparty_uid,token,name,email 逐条存储
	 */
	public static void saveLoginUser(Context context, String lastLoginUserName, String lastUid, List<String> loginData, String token, int formalBind, String email, int status) {
		// Nothing is written when the user name is null or empty; otherwise lastUid and token must
		// be non-null, because they are trimmed without a check.
		if (!StringUtils.isEmpty(lastLoginUserName)) {
			lastLoginUserName = lastLoginUserName.trim();
			lastUid = lastUid.trim();
			token = token.trim();

			SharedPreferences.Editor editor = PreferencesUtil.getRCPreferenceEdit(context);
			if(loginData != null){
				// The count goes under thirdNum and each row goes under third_0, third_1 and so
				// on, which is the layout getAccountThird reads back.
				editor.putInt(SDKConstant.kThirdNum, loginData.size());
				for(int i = 0; i < loginData.size(); i++){
					editor.putString(SDKConstant.kThirdInfoPrefix + i, loginData.get(i));
				}
			}
			editor.putString(SDKConstant.kLastLoginName, lastLoginUserName);
			editor.putString(SDKConstant.kLastUid, lastUid);
			editor.putString(SDKConstant.kToken, token);

			editor.putInt(SDKConstant.kFormalBind, formalBind);
			editor.putString(SDKConstant.kEmail, email);
			editor.putInt(SDKConstant.kStatus, status);
			
			// Stamping the build here lets the next check() keep this session instead of clearing
			// it.
			editor.putString(SDKConstant.kSdkVersion, TalrevikSdkVersion.BUILD);  //同步sdk版本到本地
			// commit writes synchronously, so the values are on disk before the method returns.
			editor.commit();
		}
	}
	
	//遍历出前一次sdk版本并清空登陆信息
	public static void check(Context context) {
		String cacheSdkVersion = 
				PreferencesUtil.getString(context, SDKConstant.kSdkVersion, "");
		String curSdkVersion = TalrevikSdkVersion.BUILD;
		// A missing stamp or one from another build, such as after an SDK upgrade, clears the
		// stored login.
		if(cacheSdkVersion.isEmpty() || !cacheSdkVersion.equals(curSdkVersion)){
			cleanData(context);
		}
	}
	
	/**
	 * 清除本地保存的登录信息
	 */
	public static void cleanData(Context context) {
		SharedPreferences.Editor editor = PreferencesUtil.getRCPreferenceEdit(context);
		editor.remove(SDKConstant.kLastLoginName);
		editor.remove(SDKConstant.kLastUid);
		editor.remove(SDKConstant.kToken);
		
		editor.remove(SDKConstant.kLoginTypefb);
		editor.remove(SDKConstant.kThirdNum);
		editor.remove(SDKConstant.kThirdInfoPrefix + 0);
		
		editor.remove(SDKConstant.kFormalBind);
		editor.remove(SDKConstant.kEmail);
		editor.remove(SDKConstant.kStatus);
		editor.commit();
	}
	
	public static void saveUuid(Context context, String uuid) {
		PreferencesUtil.putString(context, SDKConstant.kUuid, uuid);
	}

	public static String getUuid(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kUuid, "");
	}
	
	public static String getLoginTypefb(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kLoginTypefb, "");
	}
	
	public static String getLoginTypegp(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kLoginTypegp, "");
	}
	
	public static String getLoginTypetw(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kLoginTypetw, "");
	}
	
	public static void setGuestFlag(Context context, boolean flag) {
		PreferencesUtil.putBoolean(context, SDKConstant.kGuestLogin, flag);
	}
	
	public static boolean getGuestFlag(Context context) {
		return PreferencesUtil.getBoolean(context, SDKConstant.kGuestLogin, false);
	}
	
	public static String getLastLoginUser(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kLastLoginName, "");
	}
	
	public static String getLastLoginUid(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kLastUid, "");
	}
	
	public static String getLastLoginToken(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kToken, "");
	}
	
	/**
	 * 获取正式绑定标志，1 表示正式用户
	 */
	public static int getFormalBind(Context context) {
		return PreferencesUtil.getInt(context, SDKConstant.kFormalBind, 0);
	}
	
	public static int getStatus(Context context) {
		return PreferencesUtil.getInt(context, SDKConstant.kStatus, 0);
	}
	
	public static String getEmail(Context context) {
		return PreferencesUtil.getString(context, SDKConstant.kEmail, "");
	}
	
	public static int getThirdNum(Context context) {
		return PreferencesUtil.getInt(context, SDKConstant.kThirdNum, 0);
	}
	
	/**
	 * Returns null when no count is stored; a row stored as empty leaves a null slot in the array
	 * at its index.
	 */
	public static AccountThirdBean[] getAccountThird(Context context) {
		int len = getThirdNum(context);
		if(len == 0){
			return null;
		}
		AccountThirdBean[] bean = new AccountThirdBean[len];
		for(int i = 0; i < len; i++){
			String str = PreferencesUtil.getString(context, SDKConstant.kThirdInfoPrefix + i, "");
			if(str.isEmpty()){
				continue;
			}
			// The -1 limit keeps trailing empty fields, so "7,100000,abc,tok,," still yields six
			// fields with an empty name and email.
			String[] strs = str.split(",", -1);
			bean[i] = new AccountThirdBean();
			bean[i].setUid(strs[0]);
			bean[i].setChannel(strs[1]);
			bean[i].setThirdparty_uid(strs[2]);
			bean[i].setThirdparty_token(strs[3]);
			String thirdName = strs[4];
			if(!thirdName.isEmpty()){
				// 名称以 Base64 形式保存
				thirdName = new String(Base64.decode(thirdName.getBytes(), Base64.NO_WRAP));
			}
			bean[i].setThirdparty_name(thirdName);
			bean[i].setThirdparty_email(strs[5]);
		}
		return bean;
	}
	
	public static String getPreferencesWithKey(String key) {
		// Returns "" until the SDK has an application context.
		if(SDKUtils.getInstance().appContext == null) {
			return "";
		}
        return PreferencesUtil.getString(SDKUtils.getInstance().appContext, key, "");
    }

	public static void sendEmail(Context context) {
			String subject = "";
			String content = "";
			// The body gets the stored user ID only when one is saved; otherwise only the trailing
			// blank lines are sent.
			if (getLastLoginUid(context) != null && !"".equals(getLastLoginUid(context))) {
				content = ResourceUtil.string("OTKMyUserIDIs") + "  " + getLastLoginUid(context);
			}

			try {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with a mailto URI limits the chooser to email apps and sends to
				// the support address from the SDK init parameters.
				emailIntent.setData(Uri.parse("mailto:" + SDKUtils.getInstance().getInfo().getInitParams().getSupportMail()));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, content + "\n  \n  ");
				
				context.startActivity(emailIntent);
				
			} catch (Exception e) {
				// A failure to start the intent, for example when no email app is installed, is
				// logged and otherwise ignored.
				Log.e(TAG,"Send Email Error!");
			}
		}

	public static void openUrl(Context sContext, String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		sContext.startActivity(it);
	}
	
	//显示登出确认对话框
	public static void showLogoutDialog(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
        final View layout = inflater.inflate(ResourceUtil.layout("talrevik_logoutnotice"),
        		(ViewGroup) context.findViewById(ResourceUtil.id("talrevik_logoutdialog")));
        final AlertDialog dialog = new AlertDialog.Builder(context)
        		.setView(layout).create();
        
        // The dialog is shown before its buttons are looked up, because an AlertDialog only
        // installs its content view when it is first shown.
        dialog.show();
        
        Button dialogYES = (Button) dialog.findViewById(ResourceUtil.id("btnlogoutyes"));
        Button dialogNo = (Button) dialog.findViewById(ResourceUtil.id("btnlogoutno"));
        dialogYES.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The stored login is cleared before logout in both branches, so the next start
				// asks for login again.
				cleanData(SDKUtils.getInstance().appContext);
				// A logged-in user just leaves the current screen; otherwise the login screen is
				// opened with a slide animation before this activity finishes.
				if(SDKUtils.getInstance().isLogin()){
					SDKUtils.getInstance().logout();
					context.finish();
				}
				else{
			 		SDKUtils.getInstance().logout();
			 		
			 		Intent intent = new Intent(context, LoginNewUserActivity.class);
			    	context.startActivity(intent);
			    	context.overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
			    	context.finish();
				}
			}
		});
        dialogNo.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public static boolean isFormalUser() {
		int formalBind = getFormalBind(SDKUtils.getInstance().appContext);
		// Only the stored value 1 counts as a formal user; the default 0 and any other value
		// return false.
		if(formalBind == 1){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static List<String> getThirdLoginType(AccountThirdBean[] data){
		List<String> list = Lists.newArrayList();
		for(AccountThirdBean bean: data){
			// Channel IDs come out in array order, one per bean.
			list.add(bean.getChannel());
		}
		return list;
	}
	
	public static List<String> getThirdLoginInfo(AccountThirdBean[] data){
		List<String> list = Lists.newArrayList();
		for(AccountThirdBean bean: data){
			List<String> strs = Lists.newArrayList();
			strs.add(bean.getUid());
			strs.add(bean.getChannel());
			strs.add(bean.getThirdparty_uid());
			strs.add(bean.getThirdparty_token());
			String thirdname = bean.getThirdparty_name();
			if(!thirdname.isEmpty()){
				// The name is Base64-encoded so that getAccountThird can split the row on commas;
				// an empty name stays empty.
				thirdname = Base64.encodeToString(thirdname.getBytes(), Base64.NO_WRAP);
			}
			strs.add(thirdname);
			strs.add(bean.getThirdparty_email());
			// Each bean becomes one row in the order uid, channel, thirdparty uid, token, name,
			// email, ready to pass to saveLoginUser.
			list.add(StringUtils.join(strs, ","));
		}
		return list;
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}

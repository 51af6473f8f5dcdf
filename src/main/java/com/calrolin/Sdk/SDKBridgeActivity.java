/*
 * A base activity for a Unity game that takes calls from Unity and reports results back by sending
 * messages to the Unity object named "SdkBridge". Subclasses must supply Pay, Login and
 * SetExtraData. Init and Logout answer at once with an empty callback, and the role hooks either
 * do nothing or replace the stored UserInfo. Each callback method pairs a MethodName string or
 * literal with a payload, and login results are encoded as JSON. It also reads manifest meta-data
 * and package version info through UnityPlayer.currentActivity, opens WebViewActivity for web
 * pages, and starts the Testin crash agent on the UI thread.
 */
package com.calrolin.Sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.testin.agent.TestinAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public abstract class SDKBridgeActivity extends UnityPlayerNativeActivity {

    static String Tag = "SdkBridge";

    // Pay Function is called for purchasing an item
    public abstract void Pay(float price, String itemName, int amount, String productName, String productId, String
            serverId);

    // Login Function is called for user login
    public abstract void Login(String extraData);

    public abstract void SetExtraData(String extraData);

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean IsUseObb() {
        return true;
    }

    //gamerole data
    public UserInfo mUserInfo = new UserInfo();

    /**
     * Reads the manifest meta-data of the current Unity activity's package. It returns the value's
     * toString (an integer 5 gives "5"), or "0" when the key has no value. It returns null if
     * anything throws, including a package with no meta-data bundle, where metaData is null.
     */
    public String getMetaData(String key) {
        String result = null;
        try {
            ApplicationInfo appInfo = UnityPlayer.currentActivity
                    .getPackageManager().getApplicationInfo(
                            UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                result = value.toString();
                return result;
            } else {
                result = "0";
                return result;
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Init
     */
    public void Init(String extraData) {
        // Does no SDK work here and reports completion right away with an empty result.
        OnInitCallBack("");
    }

    // Logout Function is called for user logout
    public void Logout(String extraData) {
        // Logout reports completion right away with an empty result.
        OnLogoutCallBack("");
    }

    // Exit Function is called when the activity is closed
    public void Exit(String extraData) {
        // unity callback object name is "SdkBridge"
        SendMessage(MethodName.onExitCallBack, "");
    }

    // Stores the current role data
    public void SetRoleData(String userid,
                               String userNickName,
                               String UserLv,
                               String vipLv,
                               String RegionId,
                               String RegionName, String extraData) {
        // Replaces the stored role data as a whole, so no field of the previous UserInfo is kept.
        mUserInfo = new UserInfo(userid, userNickName, UserLv, vipLv, RegionId, RegionName, extraData);
    }

    // CreateRole Function is called when the Player creates a role
    public void CreateRole(String userid, String nickName,
                           String rolelv,
                           String sid,
                           String sname, String extraData) {
    }

    // UserLevel up Function is called when the Player upgrades to the next
    // Level
    public void UserLvUp(String userid,
                            String userNickName,
                            String UserLv,
                            String vipLv,
                            String RegionId,
                            String RegionName, String extraData) {
        mUserInfo = new UserInfo(userid, userNickName, UserLv, vipLv, RegionId, RegionName, extraData);
    }

    /**
     * Empty here, as is HideUserCenter, so each does nothing unless a subclass overrides it.
     */
    public void ShowUserCenter(String extraData){

    }

    public void HideUserCenter(String extraData){

    }

    /**
     * Sends "success" when bSuccess is true and "quit" otherwise.
     */
    public void OnExitCallBack(boolean bSuccess) {
        SendMessage(MethodName.onExitCallBack, bSuccess ? "success" : "quit");
    }

    public void OnLogoutCallBack(String result) {
        SendMessage(MethodName.onLogoutCallBack, result);
    }

    /**
     * loginstate is sent as its enum ordinal, and userId and token are URL-encoded as UTF-8, with
     * null becoming an empty string; for example "a b" becomes "a+b". If building the JSON throws,
     * including for a null loginstate, the error is logged and an empty string is still sent, so
     * Unity always gets a login callback.
     */
    public void OnLoginCallBack(LoginStat loginstate, String userId, String token) {
        String loginResult = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginstate", loginstate.ordinal());
            jsonObject.put("userId", userId == null ? "" : URLEncoder.encode(userId, "utf-8"));
            jsonObject.put("session", token == null ? "" : URLEncoder.encode(token, "utf-8"));
            loginResult = jsonObject.toString();
        } catch (Exception e) {
            Log.e(Tag, e.toString());
        }
        SendMessage(MethodName.onLoginCallBack, loginResult);
    }

    /**
     * Forwards message unchanged under the Unity method "OnCommonCallBack".
     */
    public void CommonCallBack(String message) {
        SendMessage("OnCommonCallBack", message);
    }

    public void OnInitCallBack(String result) {
        SendMessage(MethodName.onInitCallBack, result);
    }

    // Sends a message to the "SdkBridge" object in Unity
    public static void SendMessage(String method, String message) {
        // It is static so WebViewActivity can call it without an instance, and it delivers method
        // and message to the Unity GameObject named "SdkBridge".
        UnityPlayer.UnitySendMessage("SdkBridge", method, message);
    }

    /**
     * Does nothing for an empty url, and a null url throws. Position and size are truncated to
     * ints (100.7 becomes 100) and put under keys x, y, z (width) and w (height), which
     * WebViewActivity reads as 1136-wide design units.
     */
    public void ShowWebView(String url, float x, float y, float width, float height) {
        if (url.isEmpty())
            return;
        Intent open = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("x", (int) x);
        bundle.putInt("y", (int) y);
        bundle.putInt("z", (int) width);
        bundle.putInt("w", (int) height);
        open.putExtras(bundle);
        UnityPlayer.currentActivity.startActivity(open);
    }

    /**
     * Returns the package versionName, or an empty string when the package lookup fails.
     */
    public static String GetVersionName() {
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    UnityPlayer.currentActivity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns versionCode, or 0 if any exception occurs during the lookup.
     */
    public static int GetVersionCode() {
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                    UnityPlayer.currentActivity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Only logs and notifies Unity with the same message that WebViewActivity sends on an outside
     * tap; it does not finish WebViewActivity.
     */
    public void CloseWebView() {
        Log.i(Tag, "关闭webview");
        SendMessage("OnWebViewClosed", "");
    }

    /**
     * Posts TestinAgent.init to the UI thread so it can be called from the Unity thread; unless it
     * is already on the UI thread, it returns before init runs.
     */
    public void CheckCrash(final String appKey, final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TestinAgent.init(SDKBridgeActivity.this, appKey, channel);
            }
        });
    }
}

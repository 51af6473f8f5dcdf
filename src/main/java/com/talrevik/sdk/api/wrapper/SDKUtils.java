/*
 * Holds one shared state for the whole SDK: the game activity, an Info built at init, the
 * logged-in user and the floating assistive button. onInit must come first, since it sets
 * appContext and info, which later calls read without null checks. doLogin's wrapper is the only
 * place the session is set, while logout and release clear it. isLogin, onResume and the assistive
 * follow from that. The game's lifecycle calls (onPause, onResume, release) drive the assistive's
 * visibility and its removal.
 */
package com.talrevik.sdk.api.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talrevik.common.utils.NotificationUtils;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.InitParams;
import com.talrevik.sdk.api.LocalNotificationBean;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.AccountThirdBean;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's engine behind TalreVikSDK: keeps the game's activity, the SDK info and the login
 * session, and starts the account, payment, gift and notification work.
 */
public class SDKUtils {

    /**
     * Created lazily under the class lock in getInstance and never reset, so every caller shares
     * these fields for the life of the process.
     */
    private static SDKUtils _instance = null;

    /**
     * The game's activity, set by onInit.
     */
    public Activity appContext;

    /**
     * Replaced by each onInit call, which drops any init params, gift data and zone stored before.
     */
    private Info info;
    private boolean init;
    /**
     * Non-null exactly while logged in; written by doLogin's success wrapper and cleared by logout
     * and release.
     */
    private User session;
    private boolean showing;
    /**
     * Built once by showAssitive and reused after that; release nulls it so the next show builds a
     * new one.
     */
    private Button assistive;

    private SDKUtils() {
    }

    public static synchronized SDKUtils getInstance() {
        if (_instance == null) {
            _instance = new SDKUtils();
        }
        return _instance;
    }

    /**
     * Service settings, read from the string resources that ship with the app.
     */
    public static class Config {
        private final String serviceURL;
        private final String currencyCode;

        /**
         * Both values are read once here, so a Config keeps what the resources held when it was
         * made.
         */
        Config(Context context) {
            serviceURL = ResourceUtil.getString(context, "com_talrevik_service_url");
            currencyCode = ResourceUtil.getString(context, "com_talrevik_currency_code");
        }

        public String getServiceURL() {
            return serviceURL;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }
    }

    /**
     * What the SDK knows of the app: its id and key, the settings, the init params from the
     * backend, the gift status and list, and the zone the player is in.
     */
    public static class Info {
        private final String appId;
        private final String appKey;
        private final Config config;
        private InitParams initParams;
        private GiftStatus giftStatus;
        private GiftListBean giftList;
        /**
         * Starts empty and is overwritten by onSetExtData with whatever zoneId the game sent, null
         * when that key was missing.
         */
        private String zoneId = "";

        Info(String appId, String appKey, Config config) {
            this.appId = appId;
            this.appKey = appKey;
            this.config = config;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public Config getConfig() {
            return config;
        }

        public InitParams getInitParams() {
            return initParams;
        }

        public void setInitParams(InitParams initParams) {
            this.initParams = initParams;
        }

        public GiftStatus getGiftStatus() {
            return giftStatus;
        }

        public void setGiftStatus(GiftStatus giftStatus) {
            this.giftStatus = giftStatus;
        }

        public GiftListBean getGiftList() {
            return giftList;
        }

        public void setGiftList(GiftListBean giftList) {
            this.giftList = giftList;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    public Info getInfo() {
        return info;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isLogin() {
        return session != null;
    }

    /**
     * Checks the stored login's SDK version, reads the settings and asks the backend for the init
     * params. A good init also sends the install event and loads the timing notifications.
     */
    public void onInit(Context context, String appId, String appKey, final TalreVikCallBack.InitSDKCallback callback) {
        // The cast needs an Activity: an application or service context throws ClassCastException
        // here. It is set first because the init success wrapper reads appContext.
        appContext = (Activity) context;
        TalreVikGeneraryUsing.check(context);
        info = new Info(appId, appKey, new Config(context));
        // The wrapper adds the install event and the load of timing notifications before passing
        // success on; failure is passed on unchanged. Either call to the game is skipped when it
        // gave no callback.
        new SDKAPITasks.SDKInitTask(context, new TalreVikCallBack.InitSDKCallback() {
            @Override
            public void initSucess(String msg) {
                AnalyticsEvents.send(appContext, "com_talrevik_event_install");
                new SDKAPITasks.LoadLocalNotificationByTypeTask(appContext).execute(SDKAPITasks.PUSH_TYPE_TIMING);
                if (callback != null)
                    callback.initSucess(msg);
            }

            @Override
            public void initFail(String msg) {
                if (callback != null)
                    callback.initFail(msg);
            }
        }).execute();
    }

    /**
     * Opens the login screens. A login success sets the session and sends the registration event
     * before the game hears of it.
     */
    public void doLogin(Context context, final TalreVikCallBack.UserCallBack callback) {
        // With a null callback no wrapper is installed, so a login made that way never sets the
        // session and isLogin stays false. Otherwise the session is set and the registration event
        // sent before the game's loginSuccess runs.
        AccountUtils.getInstance().initialization(context, callback == null ? null : new TalreVikCallBack.UserCallBack() {
            @Override
            public void loginSuccess(User user) {
                session = user;
                AnalyticsEvents.send(appContext, "com_talrevik_event_registration");
                callback.loginSuccess(user);
            }

            @Override
            public void loginFail(User user) {
                callback.loginFail(user);
            }

            @Override
            public void loginCancel() {
                callback.loginCancel();
            }

            @Override
            public void loginUnKnowException() {
                callback.loginUnKnowException();
            }

            @Override
            public void logout() {
                callback.logout();
            }
        });
    }

    /**
     * Ends the session, hides the assistive and tells the login callback.
     */
    public void logout() {
        session = null;
        hideAssistive();
        // Tells whatever listener AccountUtils holds at this moment; with none, the logout happens
        // without a callback.
        TalreVikCallBack.UserCallBack callback = AccountUtils.getInstance().getParamCallbackListener();
        if (callback != null)
            callback.logout();
    }

    public void onPayment(Context context, RCPaymentParams args, TalreVikCallBack.PayCallBack callback) {
        PaymentUtils.getInstance().initPage(context, args, callback);
    }

    /**
     * params is "roleId=..&roleName=..&roleLevel=..&zoneId=..&zoneName=..".
     */
    public void onSetExtData(Context context, String params) {
        // Example: "roleId=7&zoneId=s1&bad&=x&zoneName=a=b" gives roleId 7, zoneId s1 and zoneName
        // "a=b". "bad" has no '=' and "=x" has an empty key, so both are dropped. A repeated key
        // keeps its last value, and a missing key reads as null below.
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                values.put(pair.substring(0, i), pair.substring(i + 1));
        }
        info.setZoneId(values.get("zoneId"));
        // The task takes its arguments in the order roleId, roleName, zoneId, zoneName, roleLevel,
        // which is not the order of the params string.
        new SDKAPITasks.ExtDataTask(context).execute(values.get("roleId"), values.get("roleName"),
                values.get("zoneId"), values.get("zoneName"), values.get("roleLevel"));
    }

    /**
     * Asks the gift status of the signed-in user's Facebook account.
     */
    public void reqGiftMessage(final TalreVikCallBack.GiftCallback callback) {
        // Stays empty when the stored accounts hold no Facebook entry, and the empty id is still
        // sent. With several Facebook entries the last one wins; null entries are skipped.
        String facebookId = "";
        AccountThirdBean[] thirds = TalreVikGeneraryUsing.getAccountThird(appContext);
        if (thirds != null) {
            for (AccountThirdBean third : thirds) {
                if (third != null && SDKChannelEnum.getChannelEnum(third.getChannel()) == SDKChannelEnum.AccountChannel.FACEBOOK)
                    facebookId = third.getThirdparty_uid();
            }
        }
        new FacebookGiftAPITask.FacebookGiftInit(new TalreVikInnerCallback() {
            @Override
            public void success(String result) {
                // Ignores the result string and reports the gift status that Info holds at this
                // moment.
                callback.success(info.getGiftStatus());
            }

            @Override
            public void fail(String message) {
                callback.error(message);
            }
        }).execute(facebookId);
    }

    /**
     * A small floating button on the game's activity that opens the account centre.
     */
    public void showAssitive(Context context) {
        // Only the first call builds the button and attaches it to the content frame of the
        // context given then, at the top-start corner. Later calls only make it visible again,
        // even when they pass another activity.
        if (assistive == null) {
            assistive = new Button(context);
            assistive.setText(ResourceUtil.string("com_talrevik_assistive"));
            assistive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from appContext, not from the activity the button sits on.
                    appContext.startActivity(new Intent(appContext, LoginUserActivity.class));
                }
            });
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(assistive, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        assistive.setVisibility(View.VISIBLE);
    }

    private void hideAssistive() {
        // GONE keeps the button attached, so showAssitive can bring it back without adding it
        // again; before the first show this does nothing.
        if (assistive != null)
            assistive.setVisibility(View.GONE);
    }

    public void onPause() {
        hideAssistive();
    }

    public void onResume() {
        // Shows the assistive only while a session exists and onInit has set appContext.
        if (isLogin() && appContext != null)
            showAssitive(appContext);
    }

    public void sendLocalNotification(String notificationId) {
        new SDKAPITasks.LoadLocalNotificationByIdTask(appContext).execute(notificationId);
    }

    /**
     * Timing notifications are scheduled daily; the others are shown now.
     */
    public void setLocalNotifications(List<LocalNotificationBean> notifications, String type) {
        if (notifications == null)
            return;
        // A timing list replaces the whole schedule: all alarms are cancelled first, even when the
        // list is empty. Other types neither cancel nor schedule; each entry is shown at once and
        // its time is ignored.
        boolean timing = SDKAPITasks.PUSH_TYPE_TIMING.equals(type);
        if (timing)
            NotificationUtils.cancelAllAlarm(appContext);
        for (LocalNotificationBean notification : notifications) {
            if (timing)
                NotificationUtils.addNotificationAtTime(appContext, notification.getTime(), notification.getTitle(), notification.getContent());
            else
                NotificationUtils.showNotificationNow(appContext, notification.getTitle(), notification.getContent());
        }
    }

    /**
     * True while a payment screen is open.
     */
    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private ActivityManager.RunningAppProcessInfo getProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, so the loop is guarded. A match needs the process name to equal
        // the package name exactly, so a process named with a ':' suffix is not found.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName()))
                    return process;
            }
        }
        return null;
    }

    public boolean isRunning(Context context) {
        return getProcess(context) != null;
    }

    public boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo process = getProcess(context);
        // A process that cannot be found counts as background, as does any importance other than
        // IMPORTANCE_FOREGROUND, visible included.
        return process == null || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Takes the assistive off the game's activity and ends the session.
     */
    public void release() {
        // Detaches the button from whatever parent it has, then drops it so a later showAssitive
        // builds and attaches a fresh one. The session is cleared without calling logout on any
        // listener.
        if (assistive != null && assistive.getParent() != null)
            ((ViewGroup) assistive.getParent()).removeView(assistive);
        assistive = null;
        session = null;
        AccountUtils.getInstance().release();
        PaymentUtils.getInstance().release();
    }

    /**
     * The SDK's screens take their own results; nothing is pending here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

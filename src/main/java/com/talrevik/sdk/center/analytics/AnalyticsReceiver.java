/*
 * Reports install, registration and purchase events to AppsFlyer when matching broadcasts arrive.
 * onReceive compares the intent action with three action names read from string resources and
 * hands the string-array extra "extra" to the matching handler. Each handler uses the SDKUtils
 * appContext that was stored in a field on that same receive, not the context the broadcast
 * delivered.
 */
package com.talrevik.sdk.center.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.wrapper.SDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计广播
 */
public class AnalyticsReceiver extends BroadcastReceiver {
    private static final String TAG = "AnalyticsReceiver";

    private Activity context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String[] extra = intent.getStringArrayExtra("extra");

        // Overwritten on every broadcast, so the handlers below always use the current SDKUtils
        // activity.
        this.context = SDKUtils.getInstance().appContext;

        // Action names come from resources, so they are fixed per app build; a null action matches
        // none of the three checks.
        if (action != null && action.equals(ResourceUtil.getString(context, "com_talrevik_event_install"))) {
            onInstall(extra);
        }

        if (action != null && action.equals(ResourceUtil.getString(context, "com_talrevik_event_registration"))) {
            onRegister(extra);
        }

        if (action != null && action.equals(ResourceUtil.getString(context, "com_talrevik_event_purchase"))) {
            onPurchase(extra);
        }
    }


    private void onInstall(String... params) {
        Log.i(TAG, "Receives onInstall");

        // Key and currency are set before sendTracking so that the install report carries them.
        AppsFlyerLib.setAppsFlyerKey(SDKUtils.getInstance().getInfo().getInitParams().getAppsFlyerKey());
        AppsFlyerLib.setCurrencyCode(SDKUtils.getInstance().getInfo().getConfig().getCurrencyCode());
        AppsFlyerLib.sendTracking(context);
    }

    private void onRegister(String... params) {
        Log.i(TAG, "Receives onRegister");

        Map<String, Object> event = new HashMap<String, Object>();
        AppsFlyerLib.trackEvent(context, "user_login_register", event);
    }

    private void onPurchase(String... params) {
        Log.i(TAG, "Receives onPurchase... params is: " + params);
        // A missing or empty extra gives revenue "0"; for extra {"4.99"}, af_revenue is the string
        // "4.99".
        String amount = "0";
        if (params != null && params.length > 0)
            amount = params[0];

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", amount);
        AppsFlyerLib.trackEvent(context, "af_purchase", eventValue);
    }
}

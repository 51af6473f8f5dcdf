/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (an outside tracking service).
 * Only the static calls our code makes; each records what it was given in public fields a test
 * can read, and logs it.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    /** Last key given to setAppsFlyerKey. */
    public static String appsFlyerKey;
    /** Last code given to setCurrencyCode. */
    public static String currencyCode;
    /** Number of sendTracking calls. */
    public static int sendTrackingCount;
    /** Names given to trackEvent, in order; trackedEventValues holds their values at the same index. */
    public static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, Object>> trackedEventValues =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "setAppsFlyerKey: " + key);
        appsFlyerKey = key;
    }

    public static void setCurrencyCode(String code) {
        Log.i(TAG, "setCurrencyCode: " + code);
        currencyCode = code;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking: key " + appsFlyerKey + ", currency " + currencyCode);
        // Only counts the call; nothing reaches AppsFlyer's servers, which the SDK's sendTracking
        // reports to.
        sendTrackingCount++;
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent: " + eventName + " " + eventValues);
        // Only recorded here; the SDK sends the event to AppsFlyer.
        trackedEvents.add(eventName);
        trackedEventValues.add(eventValues == null ? null : new HashMap<String, Object>(eventValues));
    }
}

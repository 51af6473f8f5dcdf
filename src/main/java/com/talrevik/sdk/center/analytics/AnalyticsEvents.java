/*
 * Broadcasts a named event to this app's own receivers. Each event name must exist as a string
 * resource, whose value becomes the action; with no extras, an empty array is sent.
 */
package com.talrevik.sdk.center.analytics;

import android.content.Context;
import android.content.Intent;

import com.talrevik.common.utils.ResourceUtil;

/**
 * Sends an analytics event to AnalyticsReceiver. The action is the value of the string resource
 * named eventName, and the extras travel as the "extra" string array.
 */
public class AnalyticsEvents {

    public static void send(Context context, String eventName, String... extras) {
        Intent intent = new Intent(ResourceUtil.getString(context, eventName));
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra", extras);
        context.sendBroadcast(intent);
    }
}

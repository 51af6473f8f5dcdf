/*
 * Turns each alarm broadcast into a local notification under one fixed type id; an intent lacking
 * the title or content extra passes null for it.
 */
package com.talrevik.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrevik.common.utils.NotificationUtils;

/**
 * Fires for each daily alarm that NotificationUtils schedules and shows its title and content as a
 * notification.
 */
public class RCAlarmUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.sendNotification(context, NotificationUtils.RCSDK_NOTIFICATION_LOCAL_TYPE_ID,
                intent.getStringExtra("title"), intent.getStringExtra("content"));
    }
}

/*
 * Schedules daily repeating broadcast alarms whose intents carry a title and content for
 * RCAlarmUpdateReceiver, and posts system notifications with an optional in-app banner.
 * addNotificationAtTime turns seconds after midnight into a first trigger time, skips times
 * already past through conditionTimeover, and gives addAlarmAtTime a request code from the static
 * alarmCounter. cancelAllAlarm cancels every code that counter may have handed out and then resets
 * it, so scheduling and bulk cancelling share that counter within one process. sendNotification
 * builds a notification that opens the app's launch activity, and adds a banner when the app is in
 * front.
 */
package com.talrevik.common.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.notification.RCAlarmUpdateReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Local notifications come in two forms: daily repeating alarms handled by RCAlarmUpdateReceiver,
 * and immediate system notifications.
 */
public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    /**
     * cancelAllAlarm walks request codes 0 to 9 at least, and up to the last one alarmCounter
     * handed out.
     */
    private static final int MAX_ALARM_NUM = 10;
    /**远程推送的唯一ID*/
    public static final int RCSDK_NOTIFICATION_PUSH_ID = 10000001;
    /**通知类型ID*/
    public static final int RCSDK_NOTIFICATION_LOCAL_TYPE_ID = 10000001;
    /**通知唯一ID*/
    public static final int RCSDK_NOTIFICATION_LOCAL_ID_ID = 10000002;

    // 下一个闹钟的请求码
    private static int alarmCounter = 0;

    /**
     * 获取闹钟管理器
     * @param ctx
     * @return
     */
    public static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 创建闹钟
     * @param ctx
     * @param requestCode
     * @param timeMillis
     * @param title
     * @param content
     */
    public static void addAlarmAtTime(Context ctx, int requestCode, long timeMillis, String title, String content) {
        // timeMillis is wall-clock epoch milliseconds. If it is already past, the first broadcast
        // comes at once and then daily. Since API 19, repeating alarms are inexact, so delivery
        // may drift from the set minute.
        AlarmManager am = getAlarmManager(ctx);
        // An explicit intent to RCAlarmUpdateReceiver, carrying the title and content extras on
        // each firing.
        Intent intent = new Intent(ctx, RCAlarmUpdateReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // PendingIntents match on request code and target, not extras. Reusing a request code
        // therefore overwrites the earlier title and content, and setRepeating replaces the
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires even while the device sleeps, then the alarm repeats every
        // INTERVAL_DAY.
        am.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * 删除一个闹钟
     * @param ctx
     * @param requestCode
     */
    public static void cancelAlarm(Context ctx, int requestCode) {
        AlarmManager am = getAlarmManager(ctx);
        Intent intent = new Intent(ctx, RCAlarmUpdateReceiver.class);
        // A PendingIntent built without extras still matches the scheduled one, because extras are
        // not compared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            // Cancelling a request code that has no alarm has no effect.
            am.cancel(pendingIntent);
        }
    }

    /**
     * 删除所有闹钟
     * @param ctx
     */
    public static void cancelAllAlarm(Context ctx) {
        AlarmManager am = getAlarmManager(ctx);
        // One intent without extras serves every request code, because matching ignores extras.
        Intent intent = new Intent(ctx, RCAlarmUpdateReceiver.class);
        // The bound is read on each pass. For example, after 14 calls to addNotificationAtTime the
        // counter is 14 and codes 0 to 13 are cancelled; with 3 calls, codes 0 to 9 are still
        // covered. The counter lives only in memory, so after a process restart only codes 0 to 9
        // are reached.
        for (int i = 0; i < Math.max(MAX_ALARM_NUM, alarmCounter); i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null) {
                am.cancel(pendingIntent);
            }
        }
        // After a reset, the next addNotificationAtTime reuses request code 0.
        alarmCounter = 0;
    }

    /**
     * 立即向系统添加通知
     *
     * @param ctx
     * @param title
     * @param content
     */
    public static void showNotificationNow(Context ctx, String title, String content) {
        sendNotification(ctx, RCSDK_NOTIFICATION_LOCAL_ID_ID, title, content);
    }

    /**
     * 添加指定时间的通知
     *
     * @param ctx
     * @param timeStamp 本时间戳是从每天零点计时的时间戳，使用时再转换成零点Unix时间戳
     * @param title
     * @param content
     */
    public static void addNotificationAtTime(Context ctx, int timeStamp, String title, String content) {
        // timeStamp is seconds after today's midnight; for example, 72000 means 20:00. A time
        // already passed today is skipped and nothing is scheduled.
        boolean timeOver = conditionTimeover(timeStamp);
        if (timeOver) {
            Log.d(TAG, "[SKIP]跳过推送时间: " + timeStamp);
        } else {
            // The day base is today's local midnight plus one second, with milliseconds cleared.
            // For example, a call at 15:42:10.357 gives today 00:00:01.000.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            cal.set(Calendar.MILLISECOND, 0);
            // This is the first trigger in epoch milliseconds, built from the day base, the
            // device's raw zone offset and timeStamp seconds. The alarm then repeats daily from
            // it.
            long timeMillis = cal.getTimeInMillis() - TimeZone.getDefault().getRawOffset() + timeStamp * 1000 - 14400000;
            // For timeStamp 72000, the timeStamp * 1000 term adds 72,000,000 ms to the other
            // terms.
            Log.d(TAG, "addNotificationAtTime: " + timeMillis + "," + title + "," + content);

            // Each scheduled notification gets its own request code, so later ones do not replace
            // earlier ones.
            addAlarmAtTime(ctx, alarmCounter++, timeMillis, title, content);
        }
    }

    /**
     * Returns true when now is later than today's local midnight plus activityTime seconds; for
     * example, 3600 means 01:00 today.
     */
    public static boolean conditionTimeover(int activityTime) {
        Calendar currentDate = Calendar.getInstance();//获取当前日期
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);

        // MILLISECOND is not cleared, so the base keeps the current millisecond.
        long time = currentDate.getTimeInMillis();
        long tm = activityTime * 1000;
        long activitTm = time + tm;

        currentDate.setTimeInMillis(activitTm);

        // The comparison is strict, so a call in the exact target millisecond still counts as not
        // over. For example, with 72000 the result is false at 19:59 and true at 20:01.
        long curr = System.currentTimeMillis();
        // 当前已经在通知时间之后，不再继续处理此通知
        return curr > activitTm;
    }

    /**
     * 向notification发送消息
     * @param ctx
     * @param notificationId
     * @param title
     * @param message
     */
    public static void sendNotification(Context ctx, int notificationId, String title, String message) {
        int appIconResId = 0;

        PackageManager pm = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        // The launch intent targets the app's launcher activity, so tapping the notification opens
        // the app.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // A time-based request code keeps each content PendingIntent distinct. The cast to int
        // truncates the long.
        int requestID = (int) System.currentTimeMillis();
        // These flags bring the existing task to the front instead of stacking a new launch
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 尝试从application读取自己的icon
        try {
            // Uses the icon declared on the application element. The drawable named app_icon is
            // tried only when this package lookup throws.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appIconResId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // 从drawable中读自己的icon
            appIconResId = ctx.getResources().getIdentifier("app_icon", "drawable", ctx.getPackageName());
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel removes the notification once it is tapped, and the tap opens the launch
        // intent built above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(appIconResId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification. showNotificationNow always
        // uses RCSDK_NOTIFICATION_LOCAL_ID_ID, so only its latest call stays visible.
        notificationManager.notify(notificationId, notificationBuilder.build());

        // The in-app banner is shown only while the app runs in the foreground, in addition to the
        // system notification.
        if (SDKUtils.getInstance().isRunning(ctx)
                && !SDKUtils.getInstance().isBackground(ctx)) {
            showNotificationView(title, message);
        }
    }

    public static void showNotificationView(String title, String content) {
        // Any failure is swallowed and the banner is simply not shown.
        try {
            // Colours are #AARRGGBB strings with full alpha.
            Configuration cfg = new Configuration.Builder()
                    .setAnimDuration(700)
                    .setDispalyDuration(1500)
                    .setBackgroundColor("#FFBDC3C7")
                    .setTextColor("#FF444444")
                    .setIconBackgroundColor("#FFFFFFFF")
                    .setTextPadding(5) //dp
                    .setViewHeight(48)
                    .setTextLines(2) //行
                    .setTextGravity(Gravity.CENTER)
                    .build();

            // Shown on SDKUtils' appContext, with the layout looked up by name through
            // ResourceUtil.
            NiftyNotificationView.build(SDKUtils.getInstance().appContext
                    , content
                    , Effects.slideIn
                    , ResourceUtil.layout("talrevik_notification_layout")
                    , cfg).show();
        } catch (Exception e) {

        }
    }
}

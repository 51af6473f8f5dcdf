/*
 * Drives the game bridge's non-login jobs the way Unity would, and checks each effect through
 * Robolectric shadows: Unity's messages through lastUnity and unity, alarms and notifications
 * through the shadow managers, dialogs through ShadowAlertDialog, and requests as recorded by
 * StubServer. Each test starts from GameTestCase's newly built MainActivity and default
 * registration, and changes StubServer before it calls the bridge. The two alarm tests change the
 * JVM-wide default time zone with zoneWhereItIsNow, so they must put it back in finally. Presses
 * and waits idle the main looper, so posted replies and click handlers run before the assertions.
 */
package com.talrevik.lsltcsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calrolin.Sdk.WebViewActivity;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.stubserver.StubServer;
import com.testin.agent.TestinAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The bridge's other jobs: init and its retry alert, local notifications, device token, web view,
 * exit, version and meta-data, crash reporting, the lifecycle of the assistive button and the
 * second bridge.
 */
public class BridgeJobsTest extends GameTestCase {

    @Test
    public void refusedInitAlertRetriesUntilTheBackendAccepts() {
        // Down first, then refused as an unknown app, then for a wrong key; the alert's button retries.
        StubServer.setOutage("/sdk/init");
        // With /sdk/init down, init must fail and show the retry alert instead of answering Unity.
        game.Init("");
        AlertDialog down = retryAlert();
        // startGame also calls registerApp after reset, so reset clears registrations; after this
        // only OTHER_APP_ID is known, and the game's own id is refused as unknown.
        StubServer.reset();
        StubServer.registerApp("OTHER_APP_ID", "YOUR_APP_KEY");
        // The negative button is the retry. Each press runs init again, and each refusal must
        // bring up a fresh alert.
        press(down, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog first = retryAlert();
        // While init keeps failing, Unity gets no OnInitCallBack; only a success answers it.
        assertNull(lastUnity("OnInitCallBack"));
        StubServer.registerApp("YOUR_APP_ID", "OTHER_KEY");
        press(first, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog second = retryAlert();
        // With the matching id and key registered, the third retry succeeds and Unity hears the
        // success text.
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY");
        press(second, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("初始化成功", unity("OnInitCallBack"));
    }

    @Test
    public void timingNotificationsAreScheduledDailyAndShownByTheAlarm() {
        // The default zone is saved so that finally can restore it; otherwise later tests in the
        // same JVM would run in the shifted zone.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is 06:00 now: 20:00 is still ahead today, 01:00 has passed.
        zoneWhereItIsNow(6 * 60);
        try {
            // 72000 s is 20 h after midnight (72000 / 3600) and 3600 s is 1 h, so at 06:00 local
            // only n1 is still ahead today.
            StubServer.addNotification("n1", SDKAPITasks.PUSH_TYPE_TIMING, "Daily", "Come back", 72000);
            StubServer.addNotification("n2", SDKAPITasks.PUSH_TYPE_TIMING, "Night", "Passed", 3600);
            init();
            ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
            // Alarms are scheduled after init's reply arrives, so the alarm list is polled instead
            // of read once.
            waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
            // Init again (with new text on the server): the daily alarm is replaced, not added.
            StubServer.addNotification("n1", SDKAPITasks.PUSH_TYPE_TIMING, "Daily", "Come back now", 72000);
            init();
            // get(0) is read inside the wait because the replacement comes later; the wait ends
            // only when the one alarm carries the new text.
            waitFor(() -> "Come back now".equals(content(alarms.getScheduledAlarms().get(0))));
            // Exactly one alarm is left, even though the server lists both n1 and n2.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
            // A repeating alarm with a one-day interval is what makes the notification daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // Firing the alarm runs its PendingIntent, which must post the notification with the
            // current text.
            alarms.fireAlarm(alarm);
            waitFor(() -> !notifications().isEmpty());
            assertPosted("Daily", "Come back now");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void afternoonAlarmsCountFromMidnightAndAllAreCancelledBeforeRescheduling() {
        TimeZone zone = TimeZone.getDefault();
        // At 18:00 local, noon has passed. offset is this zone's raw offset in ms, needed to undo
        // it below.
        int offset = zoneWhereItIsNow(18 * 60);
        try {
            // There are twelve alarms one minute apart, 20:00 to 20:11 (i * 60 s), so cancelling
            // all of them can be told apart from cancelling one.
            for (int i = 0; i < 12; i++)
                StubServer.addNotification("n" + i, SDKAPITasks.PUSH_TYPE_TIMING, "Daily", "Come back", 72000 + i * 60);
            init();
            ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
            waitFor(() -> alarms.getScheduledAlarms().size() == 12);
            // 20:00 is counted from today's midnight (less the raw offset and four hours), not from noon.
            Calendar base = Calendar.getInstance();
            // This works back from the earliest alarm (n0, 72000 s): subtract 20 h, then add back
            // the raw offset and 4 h (14400000 ms). Calendar.getInstance uses the zone set above,
            // so counting from midnight lands at hour 0, while counting from noon would land at
            // 12.
            base.setTimeInMillis(alarms.getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).min().getAsLong()
                    - 72000 * 1000L + offset + 14400000);
            assertEquals(0, base.get(Calendar.HOUR_OF_DAY));
            // The backend keeps one: init again cancels all twelve before scheduling it.
            StubServer.reset();
            StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY");
            StubServer.addNotification("n0", SDKAPITasks.PUSH_TYPE_TIMING, "Daily", "Only this", 72000);
            init();
            // The wait polls on the text, because the old twelve stay listed until the new reply
            // is handled.
            waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> "Only this".equals(content(a))));
            // One alarm left means n1 to n11 were cancelled too, even though the server no longer
            // lists them.
            assertEquals(1, alarms.getScheduledAlarms().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notificationByIdIsShownNowWithABannerOnTheGame() {
        // This notification is not of the timing type; it is sent by id, with no alarm.
        StubServer.addNotification("n7", "3", "Gift", "Your gift is ready", 0);
        init();
        // The id must match one that the server listed for the app.
        TalreVikSDK.getInstance().sendLocalNotification("n7");
        waitFor(() -> !notifications().isEmpty());
        assertPosted("Gift", "Your gift is ready");
        // Besides the system notification, the same text must show in a view inside the game's
        // content, which find searches.
        assertNotNull(find(game, "Your gift is ready"));
    }

    @Test
    public void deviceTokenReachesTheBackend() {
        init();
        // The task runs directly with the token as its only argument; StubServer records each
        // request's fields as a map.
        new SDKAPITasks.RegisteDeviceTokenTask(game).execute("token-1");
        waitFor(() -> !StubServer.deviceTokens().isEmpty());
        assertEquals("token-1", StubServer.deviceTokens().get(0).get("deviceToken"));
        // The platform field is filled in by the SDK; the test never passes it.
        assertEquals("android", StubServer.deviceTokens().get(0).get("platform"));
    }

    @Test
    public void webViewShowsTheUrlAndCloseTellsUnity() {
        game.ShowWebView(StubServer.BASE_URL + "/page", 10, 20, 600, 400);
        // ShowWebView starts WebViewActivity. open takes that intent and launches it, and fails if
        // some other activity was started.
        WebViewActivity page = open(WebViewActivity.class);
        // The content frame's first child is the page's root layout, and its first child is the
        // WebView. If that layout's order changes, these casts break.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        assertEquals(StubServer.BASE_URL + "/page", shadowOf(webView).getLastLoadedUrl());
        game.CloseWebView();
        // lastUnity is read without waiting, so the close message must be sent at once. An empty
        // string differs from null, which means no message was sent.
        assertEquals("", lastUnity("OnWebViewClosed"));
    }

    @Test
    public void exitTellsUnityAndTheExitDialogQuitsOrCancels() {
        // Exit from Unity reports back at once with an empty text.
        game.Exit("");
        assertEquals("", lastUnity("OnExitCallBack"));
        final List<String> heard = new ArrayList<String>();
        TalreVikCallBack.ExitCallback callback = new TalreVikCallBack.ExitCallback() {
            @Override
            public void success() {
                heard.add("success");
            }

            @Override
            public void cancel() {
                heard.add("cancel");
            }
        };
        // The SDK's exit shows a confirmation alert. Its negative button must call cancel and
        // leave the process running.
        TalreVikSDK.getInstance().exit(game, callback);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("cancel"), heard);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // A second exit opens a new alert, which is read again from ShadowAlertDialog.
        TalreVikSDK.getInstance().exit(game, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the game?", shadowOf(dialog).getMessage().toString());
        // Positive must both call success and kill the process. ShadowProcess records the kill for
        // this pid instead of ending the JVM.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("cancel", "success"), heard);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void versionMetaDataAndCrashReporting() {
        assertEquals("1.0", MainActivity.GetVersionName());
        assertEquals(1, MainActivity.GetVersionCode());
        assertEquals("true", game.getMetaData("unityplayer.UnityActivity"));
        // A key missing from the meta-data gives "0", not null.
        assertEquals("0", game.getMetaData("no.such.key"));
        // CheckCrash passes the key and the channel on to TestinAgent, whose fields keep them.
        game.CheckCrash("crash-key", "google");
        assertEquals("crash-key", TestinAgent.appKey);
        assertEquals("google", TestinAgent.channel);
    }

    @Test
    public void assistiveHidesOnPauseShowsOnResumeAndGoesOnDestroy() throws Exception {
        init();
        quickStart();
        // The login screen covered the game; back in front, the game shows the assistive.
        controller.pause().resume();
        // The assistive is found by its visible text, the com_talrevik_assistive string, not by an
        // id, and it must be a Button.
        TextView assistive = find(game, ResourceUtil.getString(game, "com_talrevik_assistive"));
        assertTrue(assistive instanceof Button);
        assertEquals(View.VISIBLE, assistive.getVisibility());
        // Pausing sets GONE, so the button also takes no layout space; resume shows it again.
        controller.pause();
        assertEquals(View.GONE, assistive.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, assistive.getVisibility());
        // Destroy takes the view out of its parent. assistive was held from before, so it is
        // checked directly, and find no longer reaches it.
        controller.pause().stop().destroy();
        assertNull(assistive.getParent());
        assertNull(find(game, ResourceUtil.getString(game, "com_talrevik_assistive")));
    }

    @Test
    public void secondBridgeInitAndLogoutAnswerEmpty() {
        // A separate bridge class, built as an activity of its own. Its answers are sent at once,
        // so lastUnity needs no wait.
        com.calrolin.Sdk.MainActivity bridge = Robolectric.buildActivity(com.calrolin.Sdk.MainActivity.class)
                .setup().get();
        bridge.Init("");
        assertEquals("", lastUnity("OnInitCallBack"));
        bridge.Logout("");
        assertEquals("", lastUnity("OnLogoutCallBack"));
    }

    /** Waits for the init failure's alert (not init's progress dialog) and returns it. */
    private static AlertDialog retryAlert() {
        waitFor(() -> {
            Dialog d = ShadowAlertDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded. Requiring isShowing
            // stops a dialog that is already closed from ending the wait.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checking the message fails the test if some other alert is up.
        assertEquals("SDK initialization failed, try again?", shadowOf(alert).getMessage().toString());
        return alert;
    }

    /** Sets a default zone where it is now the given minute of the day; returns its offset in ms. */
    private static int zoneWhereItIsNow(int minuteOfDay) {
        // The current UTC minute of the day, 0 to 1439, taken from epoch millis.
        long minute = System.currentTimeMillis() / 60000 % 1440;
        // The difference is wrapped into -720 to 719 minutes, so the zone stays within twelve
        // hours of UTC. For example, at 10:00 UTC (minute 600) with 06:00 wanted (360): -240 %
        // 1440 is -240, plus 1440 plus 720 is 1920, % 1440 is 480, minus 720 is -240 min, times
        // 60000 is -14400000 ms. The 1440 is added because Java's % keeps the sign of the
        // dividend; the largest product, 720 * 60000, fits in an int.
        int offset = (int) (((minuteOfDay - minute) % 1440 + 1440 + 720) % 1440 - 720) * 60000;
        // This SimpleTimeZone has no daylight rules, so its offset is fixed, and setting it
        // changes the default for the whole JVM.
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        return offset;
    }

    private static String content(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the Intent it was made with, and that intent's content
        // extra holds the notification text.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("content");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Every notification posted so far, in posting order; assertPosted reads the last one.
        return shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void assertPosted(String title, String content) {
        // This throws on an empty list, so callers wait for a post first.
        Notification posted = notifications().get(notifications().size() - 1);
        assertEquals(title, shadowOf(posted).getContentTitle().toString());
        assertEquals(content, shadowOf(posted).getContentText().toString());
    }

    /** The text view showing the text on the activity's content, depth-first, or null. */
    private static TextView find(android.app.Activity activity, String text) {
        List<View> views = new ArrayList<View>();
        // The content frame starts the queue. If there is no content view, the null root matches
        // nothing and the method returns null.
        views.add(activity.findViewById(android.R.id.content));
        while (!views.isEmpty()) {
            // Taking from the front and adding children at the back visits the tree level by
            // level, so the match nearest the root wins.
            View view = views.remove(0);
            // Only an exact match of the whole text counts.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
                return (TextView) view;
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    views.add(((ViewGroup) view).getChildAt(i));
        }
        return null;
    }
}

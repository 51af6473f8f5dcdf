/*
 * Shared Robolectric base for the bridge tests. Before each test it resets StubServer and the
 * static state kept by UnityPlayer, FacebookSdk and the SDK's singletons, then builds and resumes
 * MainActivity. After each test it waits for HTTP work still running and destroys the activity.
 * Tests act as Unity by calling MainActivity's bridge methods, and read what Unity heard through
 * UnityPlayer.sentMessages with unity and lastUnity. Replies are handled on the main looper, so
 * every wait and click idles that looper while requests run on HttpUtils's thread pool.
 */
package com.talrevik.lsltcsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.talrevik.common.utils.HttpUtils;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in and the game's MainActivity as Android would, and plays Unity's
 * part: each test calls the bridge's methods and reads what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    /**
     * Drives the lifecycle (pause, resume, stop, destroy) of the same activity as game.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void startGame() {
        // The order is start, then reset, then registerApp: reset clears registrations, so the
        // default app id and key must come after it.
        StubServer.start();
        StubServer.reset();
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY");
        // Messages left from an earlier test would otherwise satisfy unity at once.
        UnityPlayer.sentMessages.clear();
        FacebookSdk.clearAccount();
        // The SDK's singletons outlive an activity; each test starts from a fresh process state.
        ReflectionHelpers.setStaticField(SDKUtils.class, "_instance", null);
        ReflectionHelpers.setStaticField(AccountUtils.class, "_instance", null);
        ReflectionHelpers.setStaticField(PaymentUtils.class, "_instance", null);
        // The singletons are cleared before the activity is built, so its creation makes new ones;
        // setup takes the game to resumed and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    /** Lets the requests still running reply before the game goes, so none outlives its test. */
    @After
    public void stopGame() {
        // HttpUtils's static client outlives the test, so its pool is read by reflection to see
        // the work still pending.
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
        // The final idle in waitFor can deliver a reply that starts another request and raises
        // getTaskCount after the counts matched, so the counts are checked again after every wait.
        do {
            waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        } while (pool.getCompletedTaskCount() != pool.getTaskCount());
        // A test may already have destroyed the game itself, so destroy is not called twice.
        if (!game.isDestroyed())
            controller.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline, checked on each pass after the condition fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Idling runs what is queued on the main looper, so the condition can change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep lets background threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds runs work queued alongside the awaited change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Unity's next message to the given method and returns its text. */
    protected static String unity(final String method) {
        // This returns at once if an earlier message to the method is still in sentMessages, so
        // tests clear the list before waiting for a new one.
        waitFor(() -> lastUnity(method) != null);
        return lastUnity(method);
    }

    protected static String lastUnity(String method) {
        synchronized (UnityPlayer.sentMessages) {
            // The scan runs from the end while the list's monitor is held, so the newest message
            // wins; index 1 holds the method and index 2 the text.
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                String[] message = UnityPlayer.sentMessages.get(i);
                if (message[1].equals(method))
                    return message[2];
            }
        }
        // null means Unity never heard the method, which tests use to check that something was not
        // sent.
        return null;
    }

    /** Unity's Init, waited for. */
    protected void init() {
        game.Init("");
        // This fails with a timeout if init never succeeds, such as when the registration does not
        // match.
        assertEquals("初始化成功", unity("OnInitCallBack"));
    }

    /** Unity's Login and the guest's quick start; returns the user id Unity hears. */
    protected String quickStart() throws JSONException {
        game.Login("");
        // open must find LoginNewUserActivity as the last started activity.
        click(open(LoginNewUserActivity.class), "quickstart");
        // OnLoginCallBack's text is JSON, and a missing userId throws JSONException.
        return new JSONObject(unity("OnLoginCallBack")).getString("userId");
    }

    /** The activity the program started last, launched as Android would. */
    protected static <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent, so each started activity is opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the started intent so its extras reach it, then taken through
        // setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String id) {
        // ResourceUtil.id turns the resource name into an id, and the generic result takes the
        // caller's view type.
        T view = activity.findViewById(ResourceUtil.id(id));
        assertNotNull(id, view);
        return view;
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling after the click runs whatever work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

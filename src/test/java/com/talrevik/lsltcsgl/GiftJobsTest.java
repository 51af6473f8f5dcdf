/*
 * Checks role reporting and the gift centre from Unity's side after a Facebook login. Role-data
 * calls must reach StubServer with their fields whole, Unity must hear the gift state on
 * OnFbShareStateChanged, and the centre's like, share and invite tabs must each grant one reward.
 * The tabs are activities hosted by a LocalActivityManager, so setup turns one SDK-sandbox feature
 * flag off and restore turns it back. System.out is copied into serverLog, so count can check what
 * the server granted. A claim is judged by its action's text turning to RECEIVED, with a showing
 * dialog taken as a request in progress.
 */
package com.talrevik.lsltcsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.facebook.FacebookSdk;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.activity.ActionDirectionActivity;
import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

/**
 * Jobs 14 and 15: role data and the gift state Unity hears, and the gift centre with its like,
 * share and invite tabs, their rewards and the direction screen.
 */
public class GiftJobsTest extends GameTestCase {
    /**
     * The text an action shows once its reward is claimed; claim and rewardIsClaimedOnce wait for
     * it.
     */
    private static final String RECEIVED = "Reward received";
    /** What the stub server logs (each request, each reward granted), read as what it received. */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The original System.out, which every byte is still written to and which restore puts back.
     */
    private PrintStream stdout;

    /**
     * JUnit runs this after GameTestCase.startGame, so the game is already built when the flag
     * changes and the log starts; output from server start-up is not captured.
     */
    @Before
    public void allowTabsAndReadServerLog() {
        // BUILD.md: LocalActivityManager needs the SDK-sandbox context flag off under sdk 35.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // The fake wraps the real flags, so only this one flag differs.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        stdout = System.out;
        // Every byte goes to both the console and serverLog; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                serverLog.write(b);
            }
        }, true));
    }

    @After
    public void restore() {
        // This runs before GameTestCase.stopGame, so output while requests finish goes only to the
        // console.
        System.setOut(stdout);
        // A new FeatureFlagsImpl puts back the default flags for later tests.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new FeatureFlagsImpl());
    }

    @Test
    public void roleDataIsStoredAndFacebookUserHearsGiftState() {
        String userId = facebookLogin();
        // By the stored record, CreateRole's arguments are role id, name, level, zone id, zone
        // name and ext data.
        game.CreateRole("7", "Ann", "3", "1", "S1", "");
        // roleData(1) waits for the first record the server stores.
        Map<String, String> role = roleData(1);
        assertEquals(userId, role.get("userId"));
        assertEquals("7|Ann|3|1|S1", role.get("roleId") + "|" + role.get("roleName") + "|" + role.get("level")
                + "|" + role.get("zoneId") + "|" + role.get("zoneName"));
        // SetRoleData takes one more argument than CreateRole, after the level; here the zone id
        // is "1" and the level rises to 4.
        game.SetRoleData("7", "Ann", "4", "2", "1", "S1", "");
        assertEquals("4", roleData(2).get("level"));
        // Unity hears the gift state after SetRoleData; with the gift centre on, the first field
        // is 1.
        assertEquals("1|3", unity("OnFbShareStateChanged"));

        // The app's gift centre switched off: Unity hears "0|n".
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY").setGiftCentre(false);
        // The list is cleared so unity waits for a new message instead of returning "1|3" again.
        UnityPlayer.sentMessages.clear();
        game.SetRoleData("7", "Ann", "5", "2", "1", "S1", "");
        // Only the first field follows the gift-centre switch; the second stays 3.
        assertEquals("0|3", unity("OnFbShareStateChanged"));
    }

    @Test
    public void giftCentreTabsClaimRewardsAndShowDirections() {
        String userId = facebookLogin();
        ActivityController<GiftActivity> centre = openGiftCentre();
        // The like tab's new-item badge is shown before anything is claimed.
        assertEquals(View.VISIBLE, view(centre.get(), "img_new_like").getVisibility());
        Activity like = tab(centre, "like");
        // Before the claim, the like action shows the talrevik_screen_like_send string.
        assertEquals(ResourceUtil.string("talrevik_screen_like_send"), text(like, "btn_gift_action"));
        claim(like, "btn_gift_action");
        // The direction icon opens ActionDirectionActivity with the like tab's instructions.
        click(like, "img_activite_direction");
        assertEquals("Like our Facebook page, then claim your reward.",
                text(open(ActionDirectionActivity.class), "text_direction"));

        // The centre's share and invite buttons switch tabs, and tab then checks that the chosen
        // tab's window is attached.
        click(centre.get(), "btn_share");
        // The share tab's claim control is img_gift_has_sended, not btn_gift_action.
        claim(tab(centre, "share"), "img_gift_has_sended");
        click(centre.get(), "btn_invite");
        claim(tab(centre, "invite"), "btn_gift_action");
        // Inviting sends the two friend ids set on the Facebook account, in order.
        assertEquals(List.of("f1", "f2"), StubServer.invites(userId));

        // Reopened, the centre reads the gift info again: nothing new is left.
        click(centre.get(), "btn_cancel");
        GiftActivity again = openGiftCentre().get();
        // With every reward claimed, no badge may be left visible.
        for (String badge : new String[] {"img_new_like", "img_new_share", "img_new_invite"})
            assertEquals(badge, View.GONE, view(again, badge).getVisibility());
    }

    /** A second tap before the first reply; then the tab shows received, and a third tap claims nothing. */
    @Test
    public void rewardIsClaimedOnce() {
        facebookLogin();
        Activity like = tab(openGiftCentre(), "like");
        Button action = view(like, "btn_gift_action");
        // Two taps with no looper idle between them, so the second comes before the first reply.
        action.performClick();
        action.performClick();
        // Waits until the text reads RECEIVED and no dialog is up, that is, until the request has
        // finished.
        waitFor(() -> RECEIVED.equals(action.getText().toString()) && !dialogShowing());
        action.performClick();
        assertFalse("a claimed reward starts no request", dialogShowing());
    }

    /** The Facebook user logs out from the account centre; a guest then starts on the device. */
    @Test
    public void guestAfterFacebookUserHearsNoGiftState() throws Exception {
        facebookLogin();
        controller.pause().resume(); // back in the game: the assistive button is shown
        ViewGroup content = game.findViewById(android.R.id.content);
        // The assistive button is the content frame's last child, and tapping it opens
        // LoginUserActivity.
        content.getChildAt(content.getChildCount() - 1).performClick();
        click(open(LoginUserActivity.class), "logoutbutton");
        // The logout confirmation is an alert with its own layout, and its yes button is found by
        // resource id.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceUtil.id("btnlogoutyes")).performClick();
        assertEquals("success", unity("OnLogoutCallBack"));

        // Clearing the list keeps the Facebook session's messages from counting for the guest.
        UnityPlayer.sentMessages.clear();
        String guestId = quickStart();
        game.SetRoleData("8", "Bob", "1", "0", "1", "S1", "");
        // No role was created earlier in this test, so the first stored record must belong to the
        // guest.
        assertEquals(guestId, roleData(1).get("userId"));
        // Absence can't be waited for, so the looper is idled for a fixed second before checking
        // that no gift state was sent.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(lastUnity("OnFbShareStateChanged"));
    }

    /** The extData string: a value holding '=' is kept whole; the latest zone goes with the reward. */
    @Test
    public void extDataKeepsZoneAndSendsItWithReward() {
        String userId = facebookLogin();
        // The role name holds '=', and the ext-data string must not split on it.
        game.CreateRole("7", "Ann=Queen", "3", "1", "S1", "");
        assertEquals("Ann=Queen", roleData(1).get("roleName"));
        // The zone moves to id "2", name "S2", and both the server record and SDKUtils' info must
        // follow.
        game.SetRoleData("7", "Ann=Queen", "3", "0", "2", "S2", "");
        assertEquals("2", roleData(2).get("zoneId"));
        assertEquals("2", SDKUtils.getInstance().getInfo().getZoneId());
        claim(tab(openGiftCentre(), "like"), "btn_gift_action");
        // The server logs one line per reward granted, and exactly one must name this user and the
        // latest zone id.
        assertEquals(1, count("reward 1/1 for user " + userId + " on server 2\n"));
    }

    /** Init with Facebook offered, then the login screen's Facebook button; returns the userId. */
    private String facebookLogin() {
        // Facebook is offered as a third-party login channel on the default app.
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY").setThirdPartyLoginChannels(StubServer.FACEBOOK_CHANNEL);
        // The account's last two values, f1 and f2, are the friends invited later.
        FacebookSdk.setAccount("fb42", "Ann Lee", "ann@example.com", "f1", "f2");
        init();
        game.Login("");
        // The login screen's fb button logs in with the account set above.
        click(open(LoginNewUserActivity.class), "fb");
        try {
            JSONObject login = new JSONObject(unity("OnLoginCallBack"));
            assertEquals(1, login.getInt("loginstate"));
            return login.getString("userId");
        } catch (org.json.JSONException e) {
            // A malformed reply fails as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Unity's ShowFbShare; the centre opens once the gift info arrives, its first tab on focus. */
    private ActivityController<GiftActivity> openGiftCentre() {
        game.ShowFbShare();
        // Peeking leaves the intent in place. The centre starts only after the gift-info reply, so
        // the check is polled.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GiftActivity> centre = Robolectric.buildActivity(GiftActivity.class, intent).setup();
        centre.windowFocusChanged(true);
        return centre;
    }

    private static Activity tab(ActivityController<GiftActivity> centre, String id) {
        // Tabs are activities kept by the centre's LocalActivityManager under their tab ids.
        Activity tab = centre.get().getLocalActivityManager().getActivity(id);
        // An attached decor view means the tab's content is in the centre's window, not merely
        // created.
        assertTrue(id, tab != null && tab.getWindow().getDecorView().getParent() != null);
        return tab;
    }

    /** Clicks a tab's action and waits until the tab shows the reward received. */
    private static void claim(Activity tab, String id) {
        final TextView action = view(tab, id);
        // A tab already showing RECEIVED fails here instead of passing without a claim.
        assertFalse(RECEIVED.equals(action.getText().toString()));
        click(tab, id);
        waitFor(() -> RECEIVED.equals(action.getText().toString()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static Map<String, String> roleData(int count) {
        // Records pile up during the test, and count is 1-based, so roleData(2) is the second
        // stored record.
        waitFor(() -> StubServer.roleData().size() >= count);
        return StubServer.roleData().get(count - 1);
    }

    private static boolean dialogShowing() {
        // Every dialog shown so far is checked, since an older one may still be up behind a newer
        // one.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                return true;
        return false;
    }

    private int count(String text) {
        String log = serverLog.toString();
        int n = 0;
        // Searching again from i + 1 counts overlapping matches; the newline that callers end with
        // stops "server 2" from matching inside "server 20".
        for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1))
            n++;
        return n;
    }
}

/*
 * Drives the account flows end to end against a local backend. Screens are opened and filled
 * through GameTestCase helpers, and the SDK talks to StubServer. Results are read from the
 * messages sent to Unity, from SDKUtils and from the stored login. Each test first sets what the
 * backend holds, through StubServer or backend(), then walks the screens in the order a player
 * would. A loginstate of 1 in the OnLoginCallBack reply means the game was logged in, and 0 means
 * it was not.
 */
package com.talrevik.lsltcsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.sdk.activity.BindAccountActivity;
import com.talrevik.sdk.activity.GetVerifyCodeActivity;
import com.talrevik.sdk.activity.LoginActivity;
import com.talrevik.sdk.activity.LoginGuestActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.activity.ResetPasswordActivity;
import com.talrevik.sdk.activity.RevisePasswordActivity;
import com.talrevik.sdk.activity.SignUpActivity;
import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The account jobs, from Unity's Login through the SDK's screens to OnLoginCallBack.
 */
public class AccountJobsTest extends GameTestCase {

    /**
     * Finds the view by its resource id name and sets its text, as if typed.
     */
    private static void type(Activity activity, String id, String text) {
        AccountJobsTest.<TextView>view(activity, id).setText(text);
    }

    /** Posts a form straight to the backend stand-in, as another device of the same app would. */
    private static JSONObject backend(String path, String... pairs) throws Exception {
        // Example: backend("/user/register", "email", "a", "password", "b") posts
        // appid=YOUR_APP_ID&email=a&password=b. Values are URL-encoded but keys are not, and pairs
        // must come in key-value twos, or pairs[i + 1] runs past the end.
        StringBuilder form = new StringBuilder("appid=YOUR_APP_ID");
        for (int i = 0; i < pairs.length; i += 2)
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status of 400 or above makes getInputStream throw, so a failed call fails the
        // test instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject loginReply() throws Exception {
        // Parses the message sent to Unity under OnLoginCallBack as JSON.
        return new JSONObject(unity("OnLoginCallBack"));
    }

    /** Init, Unity's Login, and the guest's quick start; returns the guest's user id. */
    private String guestLogin() throws Exception {
        init();
        return quickStart();
    }

    /** Init, Unity's Login, and the e-mail login screen. */
    private LoginActivity loginScreen() {
        init();
        game.Login("");
        // The new-user screen comes first; its login button leads to the e-mail login screen that
        // is returned.
        click(open(LoginNewUserActivity.class), "login");
        return open(LoginActivity.class);
    }

    private void emailLogin(String email, String password) {
        LoginActivity screen = loginScreen();
        type(screen, "email", email);
        type(screen, "password", password);
        click(screen, "loginbutton");
    }

    @Test
    public void guestQuickStartLogsIn() throws Exception {
        // A guest needs no e-mail or password; quick start alone gives a user id and a session.
        String userId = guestLogin();
        JSONObject login = new JSONObject(lastUnity("OnLoginCallBack"));
        assertEquals(1, login.getInt("loginstate"));
        assertTrue(userId.length() > 0);
        assertTrue(login.getString("session").length() > 0);
        assertTrue(SDKUtils.getInstance().isLogin());
    }

    @Test
    public void emailSignUpLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, "signup");
        SignUpActivity screen = open(SignUpActivity.class);
        type(screen, "email", "ann@example.com");
        type(screen, "uppassword", "secret1");
        type(screen, "confirmpassword", "secret1");
        // The terms box must be ticked before the sign-up button is pressed, as guestBindsToEmail
        // shows for the bind screen.
        AccountJobsTest.<CheckBox>view(screen, "checkBoxagree").setChecked(true);
        click(screen, "signupbutton");
        assertEquals(1, loginReply().getInt("loginstate"));
        assertEquals("ann@example.com", TalreVikGeneraryUsing.getEmail(game));
        assertEquals(2, TalreVikGeneraryUsing.getStatus(game));
    }

    @Test
    public void emailLoginLogsInAndWrongPasswordFails() throws Exception {
        // The account is made straight on the backend, so only the login screen is under test; its
        // userId is what the later good login must return.
        String userId = backend("/user/register", "email", "bob@example.com", "password", "secret1").getString("userId");
        emailLogin("bob@example.com", "wrong1");
        assertEquals(0, loginReply().getInt("loginstate"));
        // A refused login leaves no session behind.
        assertFalse(SDKUtils.getInstance().isLogin());

        // Cleared so the reply read next belongs to the second attempt, not the failed one.
        UnityPlayer.sentMessages.clear();
        emailLogin("bob@example.com", "secret1");
        JSONObject login = loginReply();
        assertEquals(1, login.getInt("loginstate"));
        assertEquals(userId, login.getString("userId"));
    }

    @Test
    public void facebookLoginLogsIn() throws Exception {
        // The Facebook channel is enabled and the account set before init, and the new-user screen
        // then shows the fb button.
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY").setThirdPartyLoginChannels(StubServer.FACEBOOK_CHANNEL);
        FacebookSdk.setAccount("fb-42", "Carol", "carol@example.com");
        init();
        game.Login("");
        LoginNewUserActivity screen = open(LoginNewUserActivity.class);
        assertEquals(View.VISIBLE, view(screen, "fb").getVisibility());
        click(screen, "fb");
        assertEquals(1, loginReply().getInt("loginstate"));
        assertEquals(1, TalreVikGeneraryUsing.getStatus(game));
        // The stored third-party list holds the Facebook id as its first entry.
        assertEquals("fb-42", TalreVikGeneraryUsing.getAccountThird(game)[0].getThirdparty_uid());
    }

    @Test
    public void forgotPasswordResetsAndNewPasswordLogsIn() throws Exception {
        backend("/user/register", "email", "dan@example.com", "password", "oldpass1");
        click(loginScreen(), "forgotpassword");
        GetVerifyCodeActivity code = open(GetVerifyCodeActivity.class);
        type(code, "email", "dan@example.com");
        click(code, "sendbutton");
        // The code is not there at once, so the test waits until the backend holds one for the
        // address.
        waitFor(() -> StubServer.resetCode("dan@example.com") != null);
        type(code, "code", StubServer.resetCode("dan@example.com"));
        click(code, "confirmbutton");
        // Waits for the reset screen to be started before opening it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, "upnewpassword", "newpass1");
        type(reset, "confirmnewpassword", "newpass1");
        // The backend is down at first: Unity hears the failure, and the screen stays to try again.
        StubServer.setOutage("/user/resetpassword");
        click(reset, "resetpasswordbutton");
        assertEquals(0, loginReply().getInt("loginstate"));
        StubServer.setOutage(null);
        UnityPlayer.sentMessages.clear();
        click(reset, "resetpasswordbutton");
        assertEquals(1, loginReply().getInt("loginstate"));
        // Checked straight on the backend: the new password logs in and the old one now gets
        // E_ACCOUNT.
        assertEquals(0, backend("/user/login", "email", "dan@example.com", "password", "newpass1").getInt("errorCode"));
        assertEquals(StubServer.E_ACCOUNT, backend("/user/login", "email", "dan@example.com", "password", "oldpass1").getInt("errorCode"));
    }

    @Test
    public void returningUserEntersGame() throws Exception {
        String userId = guestLogin();
        game.Logout("");
        assertEquals("success", unity("OnLogoutCallBack"));
        UnityPlayer.sentMessages.clear();
        // Login now opens the returning-guest screen, whose title includes the stored user id.
        game.Login("");
        LoginGuestActivity screen = open(LoginGuestActivity.class);
        assertTrue(AccountJobsTest.<TextView>view(screen, "title").getText().toString().contains(userId));
        click(screen, "entergamebutton");
        // Entering the game logs in as the same user, without a new quick start.
        assertEquals(userId, loginReply().getString("userId"));
    }

    @Test
    public void guestBindsToEmail() throws Exception {
        String userId = guestLogin();
        // Resumed before accountCentre, which expects the assistive to be visible.
        controller.resume();
        accountCentre();
        click(open(LoginUserActivity.class), "bindbutton");
        BindAccountActivity bind = open(BindAccountActivity.class);
        type(bind, "email", "eve@example.com");
        type(bind, "uppassword", "secret1");
        // The checks run in order: a mismatched confirmation first, then the unticked terms box.
        // Each failure shows a toast and keeps the screen open.
        type(bind, "confirmpassword", "secret2");
        click(bind, "bindbutton");
        assertEquals(ResourceUtil.string("OTKPasswordIncorrectPleaseEnterAgain"), ShadowToast.getTextOfLatestToast());
        type(bind, "confirmpassword", "secret1");
        click(bind, "bindbutton");
        assertEquals(ResourceUtil.string("Pleaseagreetotheterms"), ShadowToast.getTextOfLatestToast());
        AccountJobsTest.<CheckBox>view(bind, "checkBoxagree").setChecked(true);
        click(bind, "bindbutton");
        waitFor(bind::isFinishing);
        assertEquals(2, TalreVikGeneraryUsing.getStatus(game));
        // Logging in with the new e-mail returns the guest's user id, so the bind kept the account
        // rather than making a new one.
        assertEquals(userId, backend("/user/login", "email", "eve@example.com", "password", "secret1").getString("userId"));
    }

    @Test
    public void revisePasswordChangesIt() throws Exception {
        backend("/user/register", "email", "fay@example.com", "password", "secret1");
        emailLogin("fay@example.com", "secret1");
        // The login reply is read before the test goes on to the account centre.
        loginReply();
        controller.resume();
        accountCentre();
        click(open(LoginUserActivity.class), "revisepassword");
        RevisePasswordActivity revise = open(RevisePasswordActivity.class);
        type(revise, "originalpassword", "secret1");
        // "short" has five characters, below the six that the toast asks for; "secret9" has seven
        // and passes.
        type(revise, "upnewpassword", "short");
        type(revise, "confirmnewpassword", "short");
        click(revise, "resetpasswordbutton");
        assertEquals(ResourceUtil.string("OTKPleaseEnterASixToSixteenDigitPassword"), ShadowToast.getTextOfLatestToast());
        type(revise, "upnewpassword", "secret9");
        type(revise, "confirmnewpassword", "secret9");
        click(revise, "resetpasswordbutton");
        waitFor(revise::isFinishing);
        assertEquals(0, backend("/user/login", "email", "fay@example.com", "password", "secret9").getInt("errorCode"));
    }

    @Test
    public void logoutFromAccountScreenDialogAndFromUnity() throws Exception {
        guestLogin();
        controller.resume();
        accountCentre();
        LoginUserActivity screen = open(LoginUserActivity.class);
        click(screen, "logoutbutton");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button sits in the dialog's view, so it is found by resource id and clicked
        // directly.
        dialog.findViewById(ResourceUtil.id("btnlogoutyes")).performClick();
        assertEquals("success", unity("OnLogoutCallBack"));
        assertFalse(SDKUtils.getInstance().isLogin());
        // Logging out from the screen also clears the last login user.
        assertEquals("", TalreVikGeneraryUsing.getLastLoginUser(game));

        UnityPlayer.sentMessages.clear();
        // Second half: the same logout, this time asked for by Unity.
        guestLogin();
        game.Logout("");
        assertEquals("success", unity("OnLogoutCallBack"));
        assertFalse(SDKUtils.getInstance().isLogin());
    }

    @Test
    public void customerServiceWritesMail() throws Exception {
        // The support address is set on the app before init, and the mail intent must carry it,
        // with the user id in its text.
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY").setSupportMail("help@example.com");
        String userId = guestLogin();
        controller.resume();
        accountCentre();
        click(open(LoginUserActivity.class), "customerService");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(userId));
    }

    /** Clicks the assistive button that the SDK put on the game's screen. */
    private void accountCentre() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The assistive is taken as the content frame's last child, since SDKUtils.showAssitive
        // appends it with addView.
        Button assistive = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals(ResourceUtil.string("com_talrevik_assistive"), assistive.getText().toString());
        assertEquals(View.VISIBLE, assistive.getVisibility());
        assistive.performClick();
    }

    @Test
    public void loginScreenChecksInputBeforeAskingBackend() {
        LoginActivity screen = loginScreen();
        click(screen, "loginbutton");
        // Each click stops at the first failing check: an empty account, then a malformed address,
        // then an empty password.
        assertEquals(ResourceUtil.string("OTKAccountIsEmpty"), ShadowToast.getTextOfLatestToast());
        type(screen, "email", "not-a-mail");
        click(screen, "loginbutton");
        assertEquals(ResourceUtil.string("OTKAccountIsIncorrect"), ShadowToast.getTextOfLatestToast());
        type(screen, "email", "gus@example.com");
        click(screen, "loginbutton");
        assertEquals(ResourceUtil.string("OTKPasswordIsEmpty"), ShadowToast.getTextOfLatestToast());
        // No login reply reaches Unity, so none of these clicks ended in a login callback.
        assertNull(lastUnity("OnLoginCallBack"));
    }

    @Test
    public void signUpWithTakenEmailFails() throws Exception {
        backend("/user/register", "email", "hal@example.com", "password", "secret1");
        click(loginScreen(), "signup");
        SignUpActivity screen = open(SignUpActivity.class);
        type(screen, "email", "hal@example.com");
        type(screen, "uppassword", "secret2");
        type(screen, "confirmpassword", "secret2");
        AccountJobsTest.<CheckBox>view(screen, "checkBoxagree").setChecked(true);
        // The e-mail already exists on the backend, so sign-up must end in a failed login reply
        // and no session.
        click(screen, "signupbutton");
        assertEquals(0, loginReply().getInt("loginstate"));
        assertFalse(SDKUtils.getInstance().isLogin());
    }
}

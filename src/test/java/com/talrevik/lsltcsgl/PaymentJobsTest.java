/*
 * Runs the SDK's payment flows under Robolectric. Each test registers an app and a guest player
 * with StubServer for a chosen set of pay channels, starts Pay, then drives the activities the SDK
 * starts. It then checks StubServer's orders, the calls the pay callback heard and what reached
 * AppsFlyerLib. Paid purchases go through buy, which binds an in-process billing service and
 * answers the purchase screen with data signed by storeKey, whose public key registerApp gives the
 * server. Pages are checked by replaying PostRecordingWebView's last post against the server, and
 * clearStandIns resets the shared static records before each test.
 */
package com.talrevik.lsltcsgl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.stubserver.StubServer;
import com.talrevik.user.bean.RCPaymentParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The payment jobs: (13) Pay, (17) analytics reaching AppsFlyer, (18) the order list page; then
 * the branches Pay rests on (pay channels, the Play Store's billing, the purchase signature).
 */
@Config(shadows = PaymentJobsTest.PostRecordingWebView.class)
public class PaymentJobsTest extends GameTestCase {
    /**
     * Pay-channel ids as the server lists them and as orders record them: the order's payChannel
     * is checked against the string of GOOGLE_PLAY, and the third-party page must name
     * THIRD_PARTY.
     */
    private static final int GOOGLE_PLAY = 200001, THIRD_PARTY = 200003;
    /**
     * Item registered at 4.99 in registerApp; the first test shows Game.Pay's id becoming both the
     * order's goodsId and its cpOrderId, and buy's test shows it is the SKU the Play Store is
     * asked for.
     */
    private static final String GOODS = "gem100";

    /** WebView.postUrl is a no-op under Robolectric: this keeps the last posted page. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static so tests read them through the class without the shadow instance; they hold only
         * the latest post and are nulled by clearStandIns.
         */
        static String url, data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            // Decoded as UTF-8; postedPage encodes it the same way before resending, so the bytes
            // reach the server unchanged.
            PostRecordingWebView.data = new String(postData, UTF_8);
        }
    }

    private Application app;
    /**
     * A fresh RSA pair per test instance: registerApp hands its public key to the server as the
     * Google key and sign uses its private key, so a purchase signed by any other pair fails, as
     * purchaseSignedByAnotherKeyIsNotConfirmed checks.
     */
    private final KeyPair storeKey = rsaKeys();
    /** What the game's pay callback heard, "method:info" each. */
    private final List<String> heard = new ArrayList<>();
    /**
     * userId is the guest id quickStart returned in player; askedSku is the sku that buy's billing
     * binder last received in getBuyIntent.
     */
    private String userId, askedSku;

    @Before
    public void clearStandIns() {
        app = RuntimeEnvironment.getApplication();
        // These records are static and outlive a test, so without this reset a test would see
        // earlier events, and the analytics test's count of 1 would be off.
        AppsFlyerLib.appsFlyerKey = AppsFlyerLib.currencyCode = null;
        AppsFlyerLib.sendTrackingCount = 0;
        AppsFlyerLib.trackedEvents.clear();
        AppsFlyerLib.trackedEventValues.clear();
        PostRecordingWebView.url = PostRecordingWebView.data = null;
    }

    @Test
    public void payJobChoosesGooglePlayThenOrdersAndEndsUnpaid() throws Exception {
        // Two channels, so Pay shows the PaymentTypeActivity chooser; with one channel the other
        // tests go straight to that channel's screen.
        player(GOOGLE_PLAY, THIRD_PARTY);
        game.Pay(4.99f, "Gems", 1, GOODS, "", "ext");
        PaymentTypeActivity choice = open(PaymentTypeActivity.class);
        LinearLayout channels = view(choice, "pay_channel_layout");
        assertEquals(2, channels.getChildCount());
        Button google = (Button) channels.getChildAt(0);
        assertEquals(ResourceUtil.string("talrevik_screen_pay_google"), google.getText().toString());
        // The click closes the chooser and leads to an order on the server: by the time
        // InAppBillingActivity is started, the order exists and its id is in the intent.
        google.performClick();
        assertTrue(choice.isFinishing());

        InAppBillingActivity billing = launched(InAppBillingActivity.class).get();
        // The order takes the player, the item, server S1 from player's SetRoleData and the ext
        // data from Pay, with the chosen channel as a string.
        StubServer.Order order = StubServer.orders().get(0);
        assertEquals(List.of(userId, GOODS, "S1", GOODS, "ext", "" + GOOGLE_PLAY),
                List.of(order.userId, order.goodsId, order.serverId, order.cpOrderId, order.extData, order.payChannel));
        // payArgs ties the billing screen to that server order by its orderId.
        assertEquals(order.orderId, ((RCPaymentParams) billing.getIntent().getSerializableExtra("payArgs")).getOrderId());
        // Running the main looper lets billing do its posted work; with no Play Store service set
        // up, as buy would do, the purchase ends and the order stays unconfirmed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no Play Store here: the purchase ends", billing.isFinishing());
        assertFalse(StubServer.orders().get(0).confirmed);
    }

    /** The purchase event is checked with the paid purchase below. */
    @Test
    public void analyticsJobSendsInstallThenRegisterToAppsFlyer() throws Exception {
        // No pay channels are needed; registerApp still supplies the AppsFlyer key the SDK sends.
        registerApp();
        init();
        // Init alone makes the one sendTracking call, with the key from registerApp and the
        // currency already set, and tracks no event.
        waitFor(() -> AppsFlyerLib.sendTrackingCount == 1);
        assertEquals("af-key", AppsFlyerLib.appsFlyerKey);
        assertEquals("USD", AppsFlyerLib.currencyCode);
        assertTrue(AppsFlyerLib.trackedEvents.isEmpty());
        quickStart();
        waitFor(() -> AppsFlyerLib.trackedEvents.contains("user_login_register"));
        // Still 1: the register is tracked as an event, not by a second sendTracking.
        assertEquals(1, AppsFlyerLib.sendTrackingCount);
    }

    @Test
    public void orderListJobPostsTheUserToTheOrderListPage() throws Exception {
        player(GOOGLE_PLAY);
        // This creates the pending order the list must show; in the first test the order exists
        // once billing is started, so waiting for that start waits for the order.
        game.Pay(4.99f, "Gems", 1, GOODS, "", "ext");
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null); // billing, left unopened
        // The task opens WebViewCenterActivity, whose WebView posts to the order-list URL that the
        // next lines check.
        new SDKAPITasks.OrderListWebViewTask().execute();
        WebViewCenterActivity page = open(WebViewCenterActivity.class);
        assertEquals(ResourceUtil.string("RCSDK_Record"), ((TextView) view(page, "webview_title")).getText().toString());
        assertEquals(StubServer.BASE_URL + "/order/orderlist", PostRecordingWebView.url);
        // The HTML is what the server renders for the posted form: it names the player and lists
        // the unpaid order's id as pending.
        String html = postedPage();
        assertTrue(html, html.contains("Orders of " + userId));
        assertTrue(html, html.contains("<td>" + StubServer.orders().get(0).orderId + "</td>") && html.contains("pending"));
    }

    @Test
    public void payWithoutChannelShowsNotOpenToastOnly() throws Exception {
        // No pay channels at all: Pay stops at a toast, starts no activity and creates no order.
        player();
        game.Pay(4.99f, "Gems", 1, GOODS, "", "ext");
        assertEquals(ResourceUtil.string("RCSDK_PAYMENT_NOT_OPEN"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(StubServer.orders().isEmpty());
    }

    @Test
    public void oneThirdPartyChannelOpensPaymentPageOnceAndReportsClose() throws Exception {
        player(THIRD_PARTY);
        // One third-party channel, so the payment page opens directly with no chooser.
        pay();
        ThirdPartyPaymentActivity page = open(ThirdPartyPaymentActivity.class);
        assertEquals(StubServer.BASE_URL + "/order/reqthirdpayment", PostRecordingWebView.url);
        String html = postedPage();
        // The form carries user, server and channel, and the page shows the item with the price
        // registered for it.
        assertTrue(html, html.contains("User " + userId + ", server S1, channel " + THIRD_PARTY));
        assertTrue(html, html.contains(GOODS + ": 4.99"));
        pay(); // a second Pay while the page is open is ignored
        assertNull(shadowOf(app).getNextStartedActivity());
        click(page, "btn_close");
        // The close button reports payClose with no argument, hence nothing after the colon.
        assertEquals(List.of("payClose:"), heard);
        assertTrue(page.isFinishing());
        // Unlike the Google Play path, the third-party page leaves no order in the server's list.
        assertTrue(StubServer.orders().isEmpty());
    }

    @Test
    public void oneGooglePlayChannelWithoutPlayStoreReportsPayFail() throws Exception {
        player(GOOGLE_PLAY);
        pay();
        InAppBillingActivity billing = launched(InAppBillingActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no billing service bound, the game hears payFail with this message, and the order
        // made before billing stays unconfirmed.
        assertEquals(List.of("payFail:billing service unavailable"), heard);
        assertTrue(billing.isFinishing());
        assertFalse(StubServer.orders().get(0).confirmed);
    }

    @Test
    public void paidPurchaseIsConfirmedReportedAndTracked() throws Exception {
        player(GOOGLE_PLAY);
        // Signed with storeKey, whose public key the server holds, so this purchase verifies.
        String purchase = purchaseOf(GOODS), signature = sign(storeKey, purchase);
        ActivityController<InAppBillingActivity> billing = buy(purchase, signature);
        // The callback and the af_purchase event arrive separately, so waiting for only one could
        // check the other before it lands.
        waitFor(() -> !heard.isEmpty() && AppsFlyerLib.trackedEvents.contains("af_purchase"));
        // Billing asked the Play Store binder for the item id as the SKU.
        assertEquals(GOODS, askedSku);
        assertEquals(List.of("paySucess:"), heard);
        StubServer.Order order = StubServer.orders().get(0);
        assertTrue(order.confirmed);
        // The server keeps the exact purchase JSON and signature that it checked.
        assertEquals(purchase, order.purchaseData);
        assertEquals(signature, order.signature);
        int event = AppsFlyerLib.trackedEvents.indexOf("af_purchase");
        // Event values sit at the same index as the event name; the revenue is the item's price as
        // the text 4.99.
        assertEquals("4.99", AppsFlyerLib.trackedEventValues.get(event).get("af_revenue"));
        assertTrue(billing.get().isFinishing());
        billing.pause().stop().destroy(); // as Android ends a finished activity
        // Destroying the activity must release the Play Store binding; an empty list means no
        // billing connection survives it.
        assertTrue("billing service left bound", shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void purchaseSignedByAnotherKeyIsNotConfirmed() throws Exception {
        player(GOOGLE_PLAY);
        String purchase = purchaseOf(GOODS);
        // rsaKeys() makes a second, unrelated pair, so this signature does not match the Google
        // key the server has.
        InAppBillingActivity billing = buy(purchase, sign(rsaKeys(), purchase)).get();
        // Checked without waiting: the failure has already been heard when buy returns.
        assertEquals(List.of("payFail:purchase signature not verified"), heard);
        assertTrue(billing.isFinishing());
        assertFalse(StubServer.orders().get(0).confirmed);
    }

    @Test
    public void confirmationDuringAnOutageReportsNetworkError() throws Exception {
        player(GOOGLE_PLAY);
        // Only the confirm call fails, so the order is still created but cannot be confirmed.
        StubServer.setOutage("/order/confirmorder");
        String purchase = purchaseOf(GOODS);
        InAppBillingActivity billing = buy(purchase, sign(storeKey, purchase)).get();
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("payNetWorkError:"), heard);
        assertTrue(billing.isFinishing());
        assertFalse(StubServer.orders().get(0).confirmed);
    }

    // ---- the player, the store and the pages ----

    private void registerApp(int... payChannels) {
        // payChannels may be empty. The Google key is the Base64 of storeKey's encoded public key,
        // against which signatures from sign verify.
        StubServer.registerApp("YOUR_APP_ID", "YOUR_APP_KEY").setPayChannels(payChannels).setAppsFlyerKey("af-key")
                .setGoogleKey(Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded()));
        // The 4.99 here is what the third-party page shows and what af_revenue reports.
        StubServer.addGoods(GOODS, 4.99);
    }

    /** A guest who started the game and entered server S1. */
    private void player(int... payChannels) throws Exception {
        registerApp(payChannels);
        init();
        userId = quickStart();
        // Enters server S1, the serverId later found on orders and on the third-party form.
        game.SetRoleData(userId, "Ann", "3", "0", "S1", "Server 1", "");
        String saved = ResourceUtil.string("com_talrevik_ext_data_success");
        // SetRoleData is done when its success toast shows, so Pay never runs before the role is
        // saved.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Drops the activities started during init and login, so launched and the null checks see
        // only what Pay starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The game's Pay through the public call, with a callback that records what it hears. */
    private void pay() {
        // Unlike Game.Pay, this goes through TalreVikSDK.pay directly and hands it a recording
        // callback.
        TalreVikSDK.getInstance().pay(game, new RCPaymentParams(userId, "S1", GOODS, "ext", "cp-1"),
                (TalreVikCallBack.PayCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {TalreVikCallBack.PayCallBack.class}, (proxy, method, args) -> {
                            // A dynamic proxy handles every PayCallBack method alike, recording
                            // the method name and first argument, or nothing when there is none:
                            // payFail("billing service unavailable") becomes "payFail:billing
                            // service unavailable", and payClose() becomes "payClose:".
                            heard.add(method.getName() + ":" + (args == null ? "" : args[0]));
                            return null;
                        }));
    }

    /** Pays through a test-bound Play Store that sells the item, then answers its purchase screen. */
    private ActivityController<InAppBillingActivity> buy(String purchase, String signature) {
        // Its IntentSender is what billing must start as the purchase screen; the test never runs
        // it and answers with a result instead.
        PendingIntent buyIntent = PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        // A bind to the Play Store's billing component now connects to this in-process binder,
        // which Stub.asInterface accepts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new IInAppBillingService.Stub() {
                    public int isBillingSupported(int version, String packageName, String type) {
                        return 0;
                    }

                    public Bundle getBuyIntent(int version, String packageName, String sku, String type, String payload) {
                        // Recorded so the paid test can check which item billing asked for.
                        askedSku = sku;
                        Bundle reply = new Bundle();
                        reply.putInt("RESPONSE_CODE", 0);
                        reply.putParcelable("BUY_INTENT", buyIntent);
                        return reply;
                    }

                    // A Bundle with no purchase lists in it, so there are no earlier purchases for
                    // billing to find.
                    public Bundle getPurchases(int version, String packageName, String type, String token) {
                        return new Bundle();
                    }

                    public int consumePurchase(int version, String packageName, String token) {
                        return 8;
                    }
                });
        pay();
        ActivityController<InAppBillingActivity> billing = launched(InAppBillingActivity.class);
        // Lets billing bind and fetch the buy intent; the shadow records the IntentSender it
        // starts instead of showing a screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest screen = shadowOf(billing.get()).getLastIntentSenderRequest();
        assertEquals(buyIntent.getIntentSender(), screen.intentSender);
        // Answers the screen as the Play Store would, with RESULT_OK and the purchase data and
        // signature under the billing extras; billing then checks and confirms them.
        shadowOf(billing.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature));
        return billing;
    }

    private static String purchaseOf(String goodsId) {
        // The signature covers these exact bytes, so a purchase string built any other way needs
        // its own signature.
        return "{\"orderId\":\"GPA.1\",\"productId\":\"" + goodsId + "\",\"purchaseToken\":\"tok-1\"}";
    }

    private static KeyPair rsaKeys() {
        try {
            // Each call gives a new key pair, unrelated to any other, in the provider's default
            // RSA size.
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            // Rethrown unchecked so it can initialise a field.
            throw new IllegalStateException(e);
        }
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded: the form INAPP_DATA_SIGNATURE carries.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** Waits for the program to start an activity, then launches it as Android would. */
    private <T extends Activity> ActivityController<T> launched(Class<T> type) {
        // peek waits without taking the intent; getNextStartedActivity then takes it, and a wrong
        // screen fails on the class check.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume on the SDK's own intent, so extras such as payArgs
        // reach the activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The page the WebView was asked for: its posted form sent to the stub server as the WebView would. */
    private static String postedPage() throws Exception {
        // A POST of the recorded body; it needs an earlier postUrl, since with url still null the
        // URL constructor throws.
        HttpURLConnection page = (HttpURLConnection) new URL(PostRecordingWebView.url).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(PostRecordingWebView.data.getBytes(UTF_8));
        return new String(page.getInputStream().readAllBytes(), UTF_8);
    }
}

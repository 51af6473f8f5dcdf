/*
 * Runs one billing request at a time against the Play Store's bound billing service.
 * startServiceConnection stores the request (type, sku, consume) and either runs it on a service
 * that is already connected, or binds so that onServiceConnected runs it. A purchase finishes
 * outside this class: the host Activity must pass the result for requestCode to onActivityResult,
 * which checks the signature before reporting success. dispose unbinds and drops the service, so
 * the next request binds again.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3) through its bound-service
 * interface: buys an item, or consumes an owned one, and reports to the listener.
 */
public class InAppBilling implements ServiceConnection {
    private static final String TAG = "InAppBilling";
    private static final int API_VERSION = 3;
    /**
     * These are response codes from the billing service's RESPONSE_CODE and from consumePurchase.
     * Only these four are told apart; every other value is reported as a failure carrying the
     * number.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Buy success arrives only later, through onActivityResult. Every other outcome is reported
     * while the request itself runs.
     */
    public interface InAppBillingListener {
        void inAppBillingBuySuccsess(String signature, String purchaseData);

        void inAppBillingItemAlreadyOwned();

        void inAppBillingCanceled();

        void inAppBillingConsumeSuccsess();

        void inAppBillingItemNotOwned();

        void inAppBillingFailure(String error);
    }

    private final Activity activity;
    private final InAppBillingListener listener;
    /**
     * A base64 X.509 RSA public key, read only by verify.
     */
    private final String googleKey;
    /**
     * Passed to startIntentSenderForResult so the host can route the purchase screen's result to
     * onActivityResult.
     */
    private final int requestCode;
    /**
     * Null until connected, and null again after a disconnect or dispose. startServiceConnection
     * binds only while it is null.
     */
    private IInAppBillingService service;
    /**
     * True only between a successful bindService and dispose, so unbindService is never called for
     * a bind that failed.
     */
    private boolean bound;
    /**
     * The pending request. Each startServiceConnection overwrites it, so when a second request
     * arrives before the connection, only the latest one runs.
     */
    private String type;
    private String sku;
    private boolean consume;

    public InAppBilling(Activity activity, InAppBillingListener listener, String googleKey, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        this.googleKey = googleKey;
        this.requestCode = requestCode;
    }

    /**
     * Buys sku, or consumes it when consume is true, once the billing service is connected.
     */
    public void startServiceConnection(String type, String sku, boolean consume) {
        this.type = type;
        this.sku = sku;
        this.consume = consume;
        // A service that is already connected runs the request at once, without binding again.
        if (service != null) {
            run();
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no service matches. onServiceConnected will then never be
        // called, so the failure is reported here.
        bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.inAppBillingFailure("billing service unavailable");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface wraps the binder, and run then uses it for the request stored before
        // binding.
        service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
            listener.inAppBillingFailure("billing service unavailable");
            return;
        }
        run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binding itself stays. If the system reconnects, onServiceConnected runs the stored
        // request again.
        service = null;
    }

    /**
     * Any exception from either step, such as a RemoteException or a JSON error, is logged and
     * reported as a failure with its message. String.valueOf turns a null message into "null".
     */
    private void run() {
        try {
            if (consume) {
                consume();
            } else {
                buy();
            }
        } catch (Exception e) {
            Log.e(TAG, "billing error", e);
            listener.inAppBillingFailure(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Checks that billing is supported for the item type, asks for a buy intent and launches the
     * store's purchase screen. The outcome comes back through the host Activity.
     */
    private void buy() throws Exception {
        String packageName = activity.getPackageName();
        if (service.isBillingSupported(API_VERSION, packageName, type) != RESULT_OK) {
            listener.inAppBillingFailure("billing not supported");
            return;
        }
        // The last argument is the developer payload, left empty here.
        Bundle buyIntent = service.getBuyIntent(API_VERSION, packageName, sku, type, "");
        // Bundle.getInt returns 0, the same value as RESULT_OK, when RESPONSE_CODE is missing.
        int response = buyIntent.getInt("RESPONSE_CODE");
        if (response == RESULT_OK) {
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // The three zeros are the fill-in intent's flag mask, flag values and extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } else if (response == RESULT_ITEM_ALREADY_OWNED) {
            listener.inAppBillingItemAlreadyOwned();
        } else if (response == RESULT_USER_CANCELED) {
            listener.inAppBillingCanceled();
        } else {
            listener.inAppBillingFailure("buy error " + response);
        }
    }

    /**
     * The item list and the purchase data list are parallel, so the index of sku in one picks its
     * purchase data in the other.
     */
    private void consume() throws Exception {
        // The null continuation token asks for the first page of owned purchases.
        Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), type, null);
        ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // A missing item list counts as not owned, the same as a sku absent from it (indexOf gives
        // -1).
        int index = items == null ? -1 : items.indexOf(sku);
        if (index < 0) {
            listener.inAppBillingItemNotOwned();
            return;
        }
        // Each purchase data entry is a JSON object, and its purchaseToken names the purchase to
        // consume.
        String token = new JSONObject(purchases.get(index)).getString("purchaseToken");
        int response = service.consumePurchase(API_VERSION, activity.getPackageName(), token);
        if (response == RESULT_OK) {
            listener.inAppBillingConsumeSuccsess();
        } else if (response == RESULT_ITEM_NOT_OWNED) {
            listener.inAppBillingItemNotOwned();
        } else {
            listener.inAppBillingFailure("consume error " + response);
        }
    }

    /**
     * The purchase screen's result: the purchase data and its signature on success.
     */
    public void onActivityResult(int resultCode, Intent data) {
        // A missing result Intent gives -1, which is neither OK nor cancel, so it ends as a
        // failure unless resultCode is RESULT_CANCELED. An Intent without RESPONSE_CODE counts as
        // OK.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        // Success needs both the Activity result and the store's code to be OK, and then a
        // signature that verifies.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (verify(purchaseData, signature)) {
                // The raw purchase data and its signature are passed on unchanged, with the
                // signature first.
                listener.inAppBillingBuySuccsess(signature, purchaseData);
            } else {
                listener.inAppBillingFailure("purchase signature not verified");
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED) {
            listener.inAppBillingCanceled();
        } else {
            listener.inAppBillingFailure("purchase error " + response);
        }
    }

    /**
     * Checks the store's SHA1withRSA signature of the purchase data against the app's Google key
     * (base64 X.509 public key).
     */
    private boolean verify(String purchaseData, String signature) {
        // Any exception, such as a bad key, bad base64, or null data or signature, is logged and
        // counts as not verified.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(googleKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "signature check failed", e);
            return false;
        }
    }

    /**
     * Calls after the first only clear service again. Clearing service makes the next
     * startServiceConnection bind anew.
     */
    public void dispose() {
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
        service = null;
    }
}

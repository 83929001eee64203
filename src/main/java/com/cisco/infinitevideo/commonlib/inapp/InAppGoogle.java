/*
 * Wraps the bound billing service for one activity. onCreate binds and keeps the service only when
 * it supports in-app items. The two query methods ask the store for SKU details or owned purchases
 * and hand the lists to the listener. requestPurchase and onActivityResult carry out a purchase
 * through the store's own screen. mService, mPackageName and mListener are set by onCreate and
 * used by every later call, so onCreate must come first; onDestroy drops the service and listener,
 * and failures after the purchase screen are read back through getError.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.cisco.infinitevideo.api.SkuGeneric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Google Play billing service. Results use one convention: a null IabResult means
 * success, a non-null one carries the error. Query results reach the listener on the main thread,
 * after the call has returned.
 */
public class InAppGoogle {

    private static final String TAG = InAppGoogle.class.getSimpleName();

    /**
     * Item type names sent to the store; types() picks which of them a query asks for.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Queries are posted here, so they run on the main thread one after another in the order they
     * were asked.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the connection reports a service that supports billing, and again after
     * onDestroy; isServiceConnected and requestPurchase test it.
     */
    private InAppBillingService mService;
    private InAppBillingService.Connection mConnection;
    private OnInAppResultListener mListener;
    private String mPackageName;
    /**
     * Request code of the purchase screen now open, -1 when none; onActivityResult accepts only a
     * matching code and then resets it, so a second result for the same request is refused.
     */
    private int mRequestCode = -1;
    /**
     * Reason of the last failed onActivityResult; it is not cleared on success, so it only tells
     * something right after a null return.
     */
    private IabResult mError;

    public InAppGoogle() {
    }

    /**
     * Binds to the billing service; the listener hears onServiceConnected once it is bound.
     */
    public void onCreate(Activity activity, OnInAppResultListener listener) {
        mListener = listener;
        mPackageName = activity.getPackageName();
        // The connection reads mPackageName and mListener when the service binds, which is why
        // both are set before binding.
        mConnection = new InAppBillingService.Connection() {
            @Override
            public void onServiceConnected(InAppBillingService service) {
                // Support is checked for in-app items only; a service without it is not kept, so
                // later queries and purchases fail.
                int response = service.isBillingSupported(mPackageName, ITEM_TYPE_INAPP);
                if (response == InAppBillingService.RESULT_OK) {
                    mService = service;
                }
                // The listener may already have been dropped by onDestroy by the time the bind
                // completes.
                if (mListener != null) {
                    mListener.onServiceConnected(response == InAppBillingService.RESULT_OK ? null
                            : new IabResult(response, "Billing is not supported"));
                }
            }
        };
        InAppBillingService.bind(activity, mConnection);
    }

    public void onDestroy() {
        InAppBillingService.unbind(mConnection);
        mService = null;
        // Queries still queued on the handler then report to nobody.
        mListener = null;
    }

    public boolean isServiceConnected() {
        return mService != null;
    }

    /**
     * Recurring SKUs are subscriptions and are asked for only when querySubscriptions is set;
     * the others are in-app items.
     */
    public void querySkuDetails(final boolean querySubscriptions, final List<SkuGeneric> skus) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                IabResult result = null;
                try {
                    // One pass per item type: in-app items always, then subscriptions when asked.
                    for (String type : types(querySubscriptions)) {
                        ArrayList<String> asked = new ArrayList<>();
                        for (SkuGeneric sku : skus) {
                            // A SKU goes to the pass whose type matches its recurring flag: a
                            // recurring SKU gives true == true in the subs pass and true == false
                            // in the inapp pass, so it is asked for only as a subscription.
                            if (sku.isRecurring() == ITEM_TYPE_SUBS.equals(type)) {
                                asked.add(sku.getSku());
                            }
                        }
                        // A type with no SKUs is skipped without asking the store; if every type
                        // is skipped, the listener gets a null result and an empty list.
                        if (asked.isEmpty()) {
                            continue;
                        }
                        // If the connection has not kept a service, this call throws and the catch
                        // below turns it into a RESULT_ERROR result.
                        Bundle answer = mService.getSkuDetails(mPackageName, type, asked);
                        result = check(answer);
                        // The first failing type stops the loop, and details gathered before it
                        // are not passed on, since a non-null result sends a null list.
                        if (result != null) {
                            break;
                        }
                        for (String json : answer.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                            details.add(new SkuDetails(new JSONObject(json)));
                        }
                    }
                } catch (Exception e) {
                    // Also covers malformed JSON in a detail entry, so one bad entry fails the
                    // whole query.
                    result = new IabResult(InAppBillingService.RESULT_ERROR, "SKU query failed: " + e);
                }
                if (mListener != null) {
                    mListener.onQuerySkuFinished(result, result == null ? details : null);
                }
            }
        });
    }

    /**
     * The purchases the user owns: in-app items, and subscriptions when querySubscriptions is set.
     */
    public void queryPurchased(final boolean querySubscriptions) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                IabResult result = null;
                try {
                    for (String type : types(querySubscriptions)) {
                        Bundle answer = mService.getPurchases(mPackageName, type);
                        result = check(answer);
                        if (result != null) {
                            break;
                        }
                        ArrayList<String> data = answer.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
                        ArrayList<String> signatures = answer.getStringArrayList(InAppBillingService.SIGNATURE_LIST);
                        // Purchase data and signatures are parallel lists: entry i of one belongs
                        // with entry i of the other.
                        for (int i = 0; i < data.size(); i++) {
                            purchases.add(new Purchase(data.get(i), signatures.get(i)));
                        }
                    }
                } catch (Exception e) {
                    result = new IabResult(InAppBillingService.RESULT_ERROR, "Purchase query failed: " + e);
                }
                if (mListener != null) {
                    mListener.onQueryPurchasedFinished(result, result == null ? purchases : null);
                }
            }
        });
    }

    /**
     * Opens the store's purchase screen for the SKU; its result comes back through the
     * activity's onActivityResult with requestCode. Returns null when the screen was opened.
     */
    public IabResult requestPurchase(Activity activity, String sku, String itemType, String payload, int requestCode) {
        // Unlike the queries, this runs at once on the caller's thread and reports a missing
        // service as a result.
        if (mService == null) {
            return new IabResult(InAppBillingService.RESULT_ERROR, "The billing service is not connected");
        }
        Bundle answer = mService.getBuyIntent(mPackageName, sku, itemType, payload);
        IabResult result = check(answer);
        if (result == null) {
            // Remembered only once the store accepted the request, so a refused request leaves any
            // earlier code in place.
            mRequestCode = requestCode;
            activity.startActivityForResult((Intent) answer.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
        }
        return result;
    }

    /**
     * The purchase that the purchase screen returned, or null with the reason in getError().
     */
    public Purchase onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            mError = new IabResult(InAppBillingService.RESULT_ERROR, "No purchase was requested");
            return null;
        }
        mRequestCode = -1;
        // No data at all is an error, while data without a response code counts as RESULT_OK.
        int response = data == null ? InAppBillingService.RESULT_ERROR
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
        // A cancelled screen whose extras claim success is reported as a user cancel, so callers
        // see why no purchase came back.
        if (resultCode == Activity.RESULT_CANCELED && response == InAppBillingService.RESULT_OK) {
            response = InAppBillingService.RESULT_USER_CANCELED;
        }
        if (response != InAppBillingService.RESULT_OK) {
            mError = new IabResult(response, null);
            return null;
        }
        try {
            // Purchase parses the JSON, so malformed purchase data throws and lands in the catch.
            return new Purchase(data.getStringExtra(InAppBillingService.PURCHASE_DATA),
                    data.getStringExtra(InAppBillingService.PURCHASE_SIGNATURE));
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult() bad purchase data", e);
            mError = new IabResult(InAppBillingService.RESULT_ERROR, "The store returned no purchase");
            return null;
        }
    }

    public IabResult getError() {
        return mError;
    }

    private static String[] types(boolean querySubscriptions) {
        return querySubscriptions ? new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS} : new String[]{ITEM_TYPE_INAPP};
    }

    /**
     * Null when the answer's response code is RESULT_OK.
     */
    private static IabResult check(Bundle answer) {
        // A bundle with no response code is treated as an error, not a success.
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_ERROR);
        return response == InAppBillingService.RESULT_OK ? null : new IabResult(response, null);
    }

    public static class IabResult {
        private final int mResponse;
        private final String mMessage;

        IabResult(int response, String message) {
            mResponse = response;
            // Without a message one is made from the code: a user cancel gets its own text, any
            // other code, e.g. 7, reads "The store could not complete the request (7)".
            mMessage = message != null ? message
                    : response == InAppBillingService.RESULT_USER_CANCELED ? "The purchase was cancelled"
                    : "The store could not complete the request (" + response + ")";
        }

        public String getMessage() {
            return mMessage;
        }

        @Override
        public String toString() {
            return mResponse + ": " + mMessage;
        }
    }

    /**
     * One SKU as the store offers it. The currency may be empty.
     */
    public static class SkuDetails {
        /**
         * Getters use optString, so a missing field reads as an empty string instead of throwing.
         */
        private final JSONObject mJson;

        SkuDetails(JSONObject json) {
            mJson = json;
        }

        public String getSku() { return mJson.optString("sku"); }
        public String getTitle() { return mJson.optString("title"); }
        public String getDescription() { return mJson.optString("description"); }
        public String getPrice() { return mJson.optString("price"); }
        public String getCurrency() { return mJson.optString("currency"); }
        public String getType() { return mJson.optString("type"); }
    }

    /**
     * One purchase: the store's purchase JSON and its signature.
     */
    public static class Purchase {
        private final JSONObject mJson;
        private final String mSignature;

        /**
         * Throws on malformed JSON; the signature is kept as given and not checked here.
         */
        Purchase(String json, String signature) throws JSONException {
            mJson = new JSONObject(json);
            mSignature = signature;
        }

        public String getSku() { return mJson.optString("sku"); }
        public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
        public int getPurchaseState() { return mJson.optInt("purchaseState"); }
        public String getOrderId() { return mJson.optString("orderId"); }
        public String getSignature() { return mSignature; }
        public String getToken() { return mJson.optString("token"); }

        @Override
        public String toString() {
            return mJson.toString();
        }
    }

    /**
     * Each result follows the null-means-success rule, and the list passed with it is null
     * whenever the result is not.
     */
    public interface OnInAppResultListener {
        void onServiceConnected(IabResult result);

        void onQueryPurchasedFinished(IabResult result, List<Purchase> purchases);

        void onQuerySkuFinished(IabResult result, List<SkuDetails> details);
    }
}

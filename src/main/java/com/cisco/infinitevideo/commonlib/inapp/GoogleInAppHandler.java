/*
 * Connects an InAppGoogle billing client to an InAppHandlerListener and drives the purchase flow
 * through chained callbacks. The constructor starts the client connection. startInternal queries
 * SKU details at once, or queues the request until onServiceConnected replays it.
 * onQuerySkuFinished stores the details in mGoogleSkus and asks for the user's purchases.
 * onQueryPurchasedFinished reads those stored details to either fulfil an existing purchase or
 * hand PurchasableSku wrappers to the listener. A wrapper's purchaseSku launches a purchase whose
 * activity result must be passed to onPurchaseFinished, and every successful path ends in
 * postInApp, which reports to Channel.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleInAppHandler extends InAppHandler implements InAppGoogle.OnInAppResultListener {
    private static final String TAG = GoogleInAppHandler.class.getName();
    /**
     * Request code passed to requestPurchase when a purchase flow is launched from a wrapper.
     */
    public static final int GOOGLE_INAPP_REQUEST_CODE = 7001;

    private final InAppGoogle mGoogle;
    private List<InAppGoogle.SkuDetails> mGoogleSkus;
    /**
     * A HashSet of lists compares by list contents, so two queued requests with equal SKUs in the
     * same order are stored once.
     */
    private Set<List<SkuGeneric>> queuedSkuRequests = new HashSet<>();
    private GoogleInAppDevTester devTester;

    /**
     * Upper bound on SKUs per details query; a 25-item request is cut to its first 20.
     */
    private static final int MAX_SKU_COUNT = 20;

    public GoogleInAppHandler(InAppHandlerListener listener, Activity activity,
                              boolean autoFullfillPurchases) {
        super(listener, activity, autoFullfillPurchases);

        mGoogle = new InAppGoogle();
        devTester = new GoogleInAppDevTester();

        // The tester gets the client before onCreate starts the connection whose callbacks come
        // back to this handler.
        devTester.initialize(activity, mGoogle, listener);

        mGoogle.onCreate(activity, this);

    }

    @Override
    public void onDestroy() {
        mGoogle.onDestroy();
    }

    @Override
    public void startInternal(List<SkuGeneric> skusToQuery) {
        if (mGoogle.isServiceConnected()) {
            if (skusToQuery.size() > MAX_SKU_COUNT) {
                Log.e(TAG, "Exceeded max sku count of " + MAX_SKU_COUNT + " some skus will be dropped");
                // subList is a view backed by the caller's list, not a copy.
                skusToQuery = skusToQuery.subList(0, MAX_SKU_COUNT);
            }

            mGoogle.querySkuDetails(true, skusToQuery);
        } else {
            // Held until onServiceConnected reports success, then replayed through this method.
            queuedSkuRequests.add(skusToQuery);
        }
    }

    @Override
    public void onServiceConnected(InAppGoogle.IabResult result) {
        if (listener != null) {
            if (result == null) {
                listener.onInitialized();

                if (!queuedSkuRequests.isEmpty()) {
                    // The service is now connected, so each replay goes straight to
                    // querySkuDetails and nothing is re-added to the set during the loop.
                    for (List<SkuGeneric> skusToQuery : queuedSkuRequests) {
                        startInternal(skusToQuery);
                    }
                    // Cleared after the loop rather than inside it, because removing from a
                    // HashSet while iterating it throws ConcurrentModificationException.
                    queuedSkuRequests.clear();
                }
            } else {
                // On a failed connection, pending requests are dropped rather than kept for a
                // later retry.
                queuedSkuRequests.clear();
                listener.onError(false, result.getMessage());
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onQueryPurchasedFinished(InAppGoogle.IabResult result, List<InAppGoogle.Purchase> inventory) {
        if (result != null) {
            listener.onError(false, result.getMessage());
        } else {
            // With auto-fulfilment, the first stored SKU found in the inventory is fulfilled and
            // the method returns, so no SKU is offered to the user.
            if (autoFullfillPurchases) {
                for (InAppGoogle.SkuDetails sku : mGoogleSkus) {
                    InAppGoogle.Purchase purchase = hasPurchasedAlready(inventory, sku);
                    if (purchase != null) {
                        Log.d(TAG, "onQueryPurchasedFinished() : Found an already purchases subscription.  attempting to fulfill");
                        postInApp(purchase);
                        return;
                    }
                }
            }

            // One SKU skips the selection step; several go to selection; none falls back to the
            // developer tester's override list when it is enabled.
            if (mGoogleSkus.size() == 1) {
                listener.onSkuReadyForPurchase(createPurchasableSku(mGoogleSkus.get(0), inventory));
            } else {
                if (!mGoogleSkus.isEmpty()) {
                    List<InAppHandlerListener.PurchasableSku> skus = createSkuListItems(inventory);

                    listener.onSkuSelectionRequired(skus);
                } else {
                    if (devTester.enabled()) {
                        List<InAppHandlerListener.PurchasableSku> skus = devTester.getDeveloperOverrideSkus();
                        if (skus.size() == 1) {
                            listener.onSkuReadyForPurchase(skus.get(0));
                        } else {
                            listener.onSkuSelectionRequired(skus);
                        }
                    } else {
                        Log.e(TAG, "No Skus available.  Should not have happned!");
                    }
                }
            }
        }
    }

    @Override
    public void onQuerySkuFinished(InAppGoogle.IabResult result, List<InAppGoogle.SkuDetails> details) {
        if (result != null) {
            Log.e(TAG, "onQuerySkuFinished() error " + result.getMessage());
            listener.onError(false, result.getMessage());
        } else {
            mGoogleSkus = details;
            // An empty list is accepted only when the dev tester is enabled, so its override SKUs
            // can be offered later in onQueryPurchasedFinished.
            if (mGoogleSkus == null || (mGoogleSkus.size() == 0 && !devTester.enabled())) {
                Log.e(TAG, "onQuerySkuFinished() error No Valid Skus available");
                listener.onError(false, activity.getResources().getString(R.string.inapp_product_not_found));
            } else {
                Log.d(TAG, "onQuerySkuFinished() " + mGoogleSkus.size() + "Skus are available or devTester.enabled()[" + devTester.enabled() + "].  Checking to see if any have been purchased");
                mGoogle.queryPurchased(true); // find out what the user has available
            }
        }
    }

    /**
     * Returns true only when the client turns the activity result into a Purchase, and fulfilment
     * then starts.
     */
    public boolean onPurchaseFinished(int requestCode, int responseCode, Intent data) {
        boolean rc = false;

        InAppGoogle.Purchase result = mGoogle.onActivityResult(requestCode, responseCode, data);

        if (result != null) {
            // if we hit here we have successfully subscribed...need to tell the service...
            Log.d(TAG, "onPurchaseFinished() purchase was a success.  Starting fulfilment process");
            rc = true;
            postInApp(result);
        } else {
            // Response codes -1005 and 0 are reported to the listener as expected errors (first
            // argument true); any other failure is reported as unexpected.
            boolean bExpected = (responseCode == -1005 || responseCode == 0);
            listener.onError(bExpected, mGoogle.getError().getMessage());
            Log.e(TAG, "onPurchaseFinished() error : " + mGoogle.getError().getMessage());
        }

        return rc;
    }

    // returns NULL if not purchased.  A Purchase object will be returned if purchased true
    private InAppGoogle.Purchase hasPurchasedAlready(List<InAppGoogle.Purchase> inventory, InAppGoogle.SkuDetails product) {
        InAppGoogle.Purchase retVal = null;

        for (InAppGoogle.Purchase purchase : inventory) {
            if (purchase.getSku().equalsIgnoreCase(product.getSku())) {
                retVal = purchase;
                break;
            }

        }
        return retVal;
    }

    /**
     * Sends the purchase fields to Channel; success ends in onPurchased, and any other result ends
     * in a localized fulfilment error.
     */
    private void postInApp(final InAppGoogle.Purchase purchase) {
        Log.d(TAG, "postInApp() :" + purchase);

        Channel.getInstance().postInAppPurchasedGoogle(
                activity,
                purchase.getPurchaseTime(),
                purchase.getSku(),
                purchase.getPurchaseState(),
                purchase.getOrderId(),
                purchase.getSignature(),
                purchase.getToken(),
                new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        if (listener != null) {
                            if (OmsObj.isApiSuccess(obj)) {
                                Log.d(TAG, "postInApp() : Success!");
                                listener.onPurchased();
                            } else {
                                Log.e(TAG, "postInApp() : Fullfilment failed! : " + fatal);
                                listener.onError(false, activity.getResources().getString(R.string.inapp_fulfill_failed));
                            }
                        }
                    }
                });


    }

    private List<InAppHandlerListener.PurchasableSku> createSkuListItems(List<InAppGoogle.Purchase> inventory) {
        List<InAppHandlerListener.PurchasableSku> retVal = new ArrayList<>();

        for (InAppGoogle.SkuDetails detail : mGoogleSkus) {
            retVal.add(createPurchasableSku(detail, inventory));
        }

        // The dev tester's list is used only when no real SKU produced an item.
        if (retVal.isEmpty() && devTester.enabled()) {
            retVal = devTester.getDeveloperOverrideSkus();
        }

        return retVal;
    }

    /**
     * Builds a PurchasableSku backed by the given details; the inventory captured here is the one
     * checked when purchaseSku runs.
     */
    private InAppHandlerListener.PurchasableSku createPurchasableSku(final InAppGoogle.SkuDetails detail,
                                                final  List<InAppGoogle.Purchase> inventory) {
        InAppHandlerListener.PurchasableSku sku = new InAppHandlerListener.PurchasableSku() {
            @Override
            public String getTitle() {
                return detail.getTitle();
            }

            @Override
            public String getDescription() {
                return detail.getDescription();
            }

            @Override
            public String getSKU() {
                return detail.getSku();
            }

            @Override
            public String getPrice() {
                return detail.getPrice();
            }

            @Override
            public String getCurrency() {
                return detail.getCurrency();
            }

            @Override
            public void purchaseSku() {
                // An SKU already in the captured inventory is fulfilled instead of being bought
                // again.
                InAppGoogle.Purchase purchase = hasPurchasedAlready(inventory, detail);
                if (purchase != null) {
                    Log.d(TAG, "purchaseSku() user has already purchased.  Attempting to fulfill the purchase.");
                    postInApp(purchase);
                } else {
                    Log.d(TAG, "purchaseSku() Attempting to purchase SKU: " + getSKU());
                    InAppGoogle.IabResult rc = mGoogle.requestPurchase(
                                                                        activity,
                                                                        detail.getSku(),
                                                                        detail.getType(),
                                                                        String.valueOf(detail.getTitle().hashCode()),
                                                                        GOOGLE_INAPP_REQUEST_CODE);

                    // A non-null result means the purchase flow could not be started.
                    if (rc != null) {
                        listener.onError(false, rc.getMessage());
                    } else if (FacebookEventLogger.IS_FB_INSTANCE_ENABLED) {
                        try {
                            FacebookEventLogger.getInstance().facebookPurchaseEvent(
                                parseSkuPrice(detail.getPrice()),
                                getCurrency().isEmpty() ? getCurrencyByLocale(getPrice()) : getCurrency());
                        } catch (Exception ex) {
                            Log.e(TAG, "failed to send FB event to server: " + ex);
                        }
                    }
                }
            }

            @Override
            public String toString() {
                return getSKU();
            }
        };

        return sku;
    }
}

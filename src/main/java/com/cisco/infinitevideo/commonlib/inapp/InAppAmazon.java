/*
 * Wraps the Amazon PurchasingService in a singleton that forwards its callbacks to one
 * OnInAppResultListener. initInstance registers the PurchasingListener once, and each later call
 * only swaps the listener. Both cases post onServiceConnected. querySkuDetails stores the SKUs and
 * requests user data. onUserDataResponse then records the user and requests product data, which
 * returns through onQuerySkuFinished. queryPurchased clears stored receipts and pages through
 * purchase updates until onQueryPurchasedFinished gets the accumulated UserIapData. A purchase
 * returns through onPurchaseFinished and is confirmed with fulfillPurchased. mUserIapData and
 * skusToQuery are state shared between the public calls and the asynchronous callbacks.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.utils.LogUtils;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class provides a singleton interface that
 * allows interfacing with Amazon's inapp api.
 */
public class InAppAmazon {
    /**
     * Created disabled and switched on by the private constructor.
     */
    private static LogUtils mLog = new LogUtils("1msinapp", false);
    private static InAppAmazon sInAppAmazon = null;
    /**
     * Current user and the receipts gathered across purchase-update pages; it is replaced only
     * when the user id changes.
     */
    private UserIapData mUserIapData;
    /**
     * Used only in sandbox mode, to report a failure if no user data arrives in time.
     */
    private WatchDogTimer getUserDataWatchDog;

    /**
     * Set by querySkuDetails and read when the user data response arrives, so it must be assigned
     * before getUserData is called.
     */
    private List<SkuGeneric> skusToQuery = null;

    private InAppAmazon() {
        mLog.setEnabled(true);
    }

    private PurchasingListener mPurchasingListener = new PurchasingListener() {
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            ProductDataResponse.RequestStatus status = response.getRequestStatus();
            mLog.v("onProductDataResponse: RequestStatus (" + status + ")");
            Map<String, Product> inAppData = null;
            Set<String> unavailableSkus = null;
            // Only SUCCESSFUL fills the two values. Every other status leaves both null, and the
            // listener is still called with them.
            switch (status) {
                case SUCCESSFUL:
                    mLog.v("onProductDataResponse: SUCCESSFUL");
                    unavailableSkus = response.getUnavailableSkus();
                    mLog.v("Unavailable sku total: " + unavailableSkus.size());
                    for (String sku : unavailableSkus) {
                        mLog.v("Unavailable " + sku);
                    }
                    inAppData = response.getProductData();
                    Set<Map.Entry<String, Product>> pset = inAppData.entrySet();
                    mLog.v("InApp product total: " + pset.size());
                    for (Map.Entry<String, Product> entry : pset) {
                        mLog.v(String.format("InApp product %s - %s",
                                entry.getKey(),
                                entry.getValue().toString()));
                    }
                    break;
                case FAILED:
                    // fall through
                case NOT_SUPPORTED:
                    mLog.v("onProductDataResponse: failed, should retry request");
                    break;
            }
            if (mListener != null) {
                mListener.onQuerySkuFinished(inAppData, unavailableSkus);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            final String purchaseRequestId = response.getRequestId().toString();
            final String amazonUserId = response.getUserData().getUserId();
            final PurchaseResponse.RequestStatus purchaseRequestStatus = response.getRequestStatus();
            mLog.v("onPurchaseResponse: requestId (" + purchaseRequestId
                    + ") userId (" + amazonUserId
                    + ") purchaseRequestStatus (" + purchaseRequestStatus + ")");

            Receipt receipt = null;
            // Only SUCCESSFUL yields a receipt. ALREADY_PURCHASED and failures both reach the
            // listener with a null receipt.
            switch (purchaseRequestStatus) {
                case SUCCESSFUL:
                    receipt = response.getReceipt();
                    mLog.v("onPurchaseResponse: receipt json:" + receipt.toJSON());
                    break;
                case ALREADY_PURCHASED:
                    mLog.v("onPurchaseResponse: already purchased, you should verify the subscription purchase on your side and make sure the purchase was granted to customer");
                    break;
                case FAILED:
                    // fall through
                default:
                    receipt = null;
                    mLog.v("onPurchaseResponse: failed to purchase");
                    break;
            }
            if (mListener != null) {
                mListener.onPurchaseFinished(amazonUserId, purchaseRequestId, receipt);
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            mLog.v("onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                    + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                    + ") userId (" + response.getUserData().getUserId() + ")");

            PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    // Runs before receipts are added, so mUserIapData exists for them. For the
                    // same user the existing object, and the receipts of earlier pages, are kept.
                    setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                    for (Receipt receipt : response.getReceipts()) {
                        mLog.v(String.format("InApp receipts %s", receipt.toString()));
                        // Canceled receipts are skipped.
                        if (!receipt.isCanceled()) {
                            mUserIapData.mReceipts.add(receipt);
                        }
                    }

                    // While more pages remain, the next page is requested with false and the
                    // listener waits. The final page delivers all receipts gathered so far.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                    } else {
                        if (mListener != null) {
                            mListener.onQueryPurchasedFinished(mUserIapData);
                        }
                    }
                    break;
                case FAILED:
                    // fall through
                case NOT_SUPPORTED:
                    mLog.v("onProductDataResponse: failed, should retry request");
                    if (mListener != null) {
                        // A null argument tells the listener the purchase query failed.
                        mListener.onQueryPurchasedFinished(null);
                    }
                    break;
            }
        }

        @Override
        public void onUserDataResponse(UserDataResponse response) {
            // Any user data response stops the watchdog; stop also resets its timed-out flag.
            if (getUserDataWatchDog != null) {
                getUserDataWatchDog.stop();
            }
            UserDataResponse.RequestStatus status = response.getRequestStatus();
            mLog.v("onUserDataResponse: requestId (" + response.getRequestId()
                            + ") userIdRequestStatus: " + status + ")"
            );

            switch (status) {
                case SUCCESSFUL:
                    mLog.v("onUserDataResponse: get user id " +
                            "(" + response.getUserData().getUserId()
                            + ", marketplace (" + response.getUserData().getMarketplace()
                            + ") ");
                    setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                    //once we have the Amazon user, it's safe to query product details
                    mLog.v("onUserDataResponse() : Requested Product skusToQuery:" + String.valueOf(skusToQuery));

                    // SKU strings are collected into a set, so duplicate SKUs are requested once.
                    final Set<String> productSkusToQuery = new HashSet<String>();
                    for (SkuGeneric sku : skusToQuery) {
                        productSkusToQuery.add(sku.getSku());
                    }
                    PurchasingService.getProductData(productSkusToQuery);

                    break;

                case FAILED:
                    // fall through
                case NOT_SUPPORTED:
                    mLog.v("onUserDataResponse failed, status code is " + status);
                    // Passing null discards the stored user and receipts.
                    setAmazonUserId(null, null);
                    if (mListener != null) {
                        mListener.onQuerySkuFinished(null, null);
                    }
                    break;
            }

        }
    };

    /**
     * Null clears the data. A new or different user id creates fresh data with no receipts. The
     * same id keeps the existing data, including its original marketplace.
     */
    private void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {
        if (newAmazonUserId == null) {
            // Reload everything if the Amazon user has changed
            mLog.v("Reload everything if the Amazon user has changed");
            mUserIapData = null;
        } else if (mUserIapData == null || !newAmazonUserId.equals(mUserIapData.amazonUserId)) {
            mLog.v("Found an Amazon user: " + newAmazonUserId + ", " + newAmazonMarketplace);
            mUserIapData = new UserIapData(newAmazonUserId, newAmazonMarketplace);
        }
    }

    OnInAppResultListener mListener = null;

    /**
     * The first call registers with the application context and builds the watchdog. Later calls
     * only replace the listener, and every call posts onServiceConnected.
     */
    public static void initInstance(Context ctx, OnInAppResultListener listener) {
        if (sInAppAmazon != null) {
            // if already exist, just renew the listener
            sInAppAmazon.mListener = listener;
        } else {
            sInAppAmazon = new InAppAmazon();
            sInAppAmazon.mListener = listener;
            PurchasingService.registerListener(ctx.getApplicationContext(),
                    sInAppAmazon.mPurchasingListener);
            // The watchdog keeps the listener from this first call; later initInstance or
            // setListener calls do not change it.
            sInAppAmazon.getUserDataWatchDog = new WatchDogTimer(listener);

            mLog.v("initInstance: registering PurchasingListener. IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        }

        //execute this in the next cycle (asynchronous)
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (sInAppAmazon.mListener != null) {
                    sInAppAmazon.mListener.onServiceConnected();
                }
            }
        });
    }

    /**
     * Null until initInstance has been called.
     */
    public static InAppAmazon getInstance() {
        return sInAppAmazon;
    }

    public void setListener(OnInAppResultListener listener) {
        mListener = listener;
    }

    /**
     * Requests purchase updates so any pending or deferred responses are delivered.
     */
    public void onResume() {
        mLog.v("onResume: getPurchaseUpdates");
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * Getting the list of previously purchased SKUs.
     */
    public void queryPurchased() {
        // Receipts are cleared first because update pages append to the same list; true requests
        // updates from the start of the history.
        if (mUserIapData != null) {
            mUserIapData.mReceipts.clear();
        }
        PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * Make a request to the in-app purchase Service
     * @param sku, Amazon define SKU is the unique id of our subscriptions
     */
    public void requestPurchase(String sku) {
        PurchasingService.purchase(sku);
    }

    public void fulfillPurchased(Receipt receipt) {
        // Tells the service this receipt has been fulfilled.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    /**
     * Get details of the SKUs. The user data is requested first; the product data
     * is queried once the user data arrives.
     */
    public void querySkuDetails(final List<SkuGeneric> skusToQuery) {
        this.skusToQuery = skusToQuery;
        // The watchdog runs only in sandbox mode; outside it, a missing user data response is not
        // reported.
        if (PurchasingService.IS_SANDBOX_MODE) {
            getUserDataWatchDog.start();
        }
        mLog.v("querySkuDetails(): call getUserData");
        PurchasingService.getUserData();
    }
    
    /**
     * Reports onQuerySkuFinished(null, null) on the main thread once, if no user data response
     * stops it within TIMEOUT_MS milliseconds of start.
     */
    private static class WatchDogTimer implements Runnable {
        private static final int TIMEOUT_MS = 1000;
        private boolean hasTimedOut = false;
        private ScheduledFuture future;
        private OnInAppResultListener listener;

        public WatchDogTimer(OnInAppResultListener listener) {
            this.listener = listener;
        }

        private synchronized void start() {
            // Cancels any earlier timeout, so only one is pending at a time.
            stop();

            future = ThreadPoolHelper.getScheduledExecutor().schedule(this, TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }

        public synchronized void stop() {
            hasTimedOut = false;
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }

        @Override
        public synchronized void run() {
            // A run that was cancelled by stop finds future null and does nothing. The flag stops
            // repeat reports until stop resets it.
            if (future != null && hasTimedOut == false) {
                hasTimedOut = true;

                Log.d(WatchDogTimer.class.getSimpleName(), "timeout when waiting for SKU data (Do you have amazon app Tester installed?");
                // The scheduled executor runs this off the main thread, so the callback is posted
                // to the main Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQuerySkuFinished(null, null);
                        }
                    }
                });
            }
        }

        public boolean hasTimedOut() {
            return hasTimedOut;
        }
    }

    public static class UserIapData {
        private String amazonUserId;
        private String amazonMarketplace;
        /**
         * Filled by purchase-update pages; getReceipts returns this same list, not a copy.
         */
        private List<Receipt> mReceipts = new ArrayList<Receipt>();

        public UserIapData(String amazonUserId, String amazonMarketplace) {
            this.amazonUserId = amazonUserId;
            this.amazonMarketplace = amazonMarketplace;
        }

        public List<Receipt> getReceipts() { return mReceipts; }

        public String getAmazonUserId() { return amazonUserId; }

        public String getAmazonMarketplace() { return amazonMarketplace; }
    }

    /**
     * Callbacks run on the thread that delivers PurchasingService responses, except the watchdog's
     * timeout, which is posted to the main thread.
     */
    public interface OnInAppResultListener {

        void onServiceConnected();

        /**
         * Notified when the products data get ready
         * @param inAppData NULL if products data is NOT SUCCESSFUL
         * @param unavailableSkus. always NULL if products data is NOT SUCCESSFUL
         */
        void onQuerySkuFinished(Map<String, Product> inAppData, Set<String> unavailableSkus);
        void onQueryPurchasedFinished(UserIapData iapData);
        void onPurchaseFinished(String amazonUserId, String requestId, Receipt result);
    }
}

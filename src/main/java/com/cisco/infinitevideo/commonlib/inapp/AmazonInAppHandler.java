/*
 * Connects the InAppAmazon purchasing wrapper to the generic InAppHandler callbacks. startInternal
 * queries SKU details, and onQuerySkuFinished stores the returned products in mAmazonSkus and then
 * queries existing purchases. onQueryPurchasedFinished then either fulfills an existing receipt
 * (when autoFullfillPurchases is set) or offers the products to the listener. Both new purchases
 * and owned receipts go through postInApp, which reports them to the backend through Channel. The
 * receipt is fulfilled with the store, and onPurchased called, only after the backend accepts it.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonInAppHandler extends InAppHandler implements InAppAmazon.OnInAppResultListener {

    private final static String TAG = AmazonInAppHandler.class.getName();
    /**
     * Null until onQuerySkuFinished receives products; every later step reads this list.
     */
    private List<Product> mAmazonSkus;

    public AmazonInAppHandler(InAppHandlerListener listener, Activity activity, boolean autoFullfillPurchases) {
        super(listener, activity, autoFullfillPurchases);
        // Registers this handler as the result listener on the singleton; onResume sets it again
        // so callbacks return to this handler after a resume.
        InAppAmazon.initInstance(activity, this);
    }

    @Override
    public void onResume() {
        if(InAppAmazon.getInstance() != null){
            InAppAmazon.getInstance().setListener(this);
        }
    }

    @Override
    protected void startInternal(List<SkuGeneric> skus) {
        InAppAmazon.getInstance().querySkuDetails(skus);
    }

    //Attemps to get existing receipts.
    @Override
    @SuppressLint("InflateParams")
    public void onQueryPurchasedFinished(InAppAmazon.UserIapData inventory) {
        Log.d(TAG,"onQueryPurchasedFinished() : " + inventory);
        // A purchase query answer that arrives before any products were stored is ignored.
        if (mAmazonSkus == null) {
            return;
        }

        // check if any of our skuas have already been purchased
        if (autoFullfillPurchases) {
            Receipt r = null;
            // Products are checked in list order and only the first one with a receipt is posted.
            // The method then returns without offering products to the listener.
            for (Product product : mAmazonSkus) {
                r = hasPurchasedAlready(inventory,product);
                if(r != null) {
                    //found one receipt
                    Log.d(TAG,"onQueryPurchasedFinished() : Found an already purchases subscription.  attempting to fulfill");
                    postInApp(inventory.getAmazonUserId(), r);
                    return;
                }
            }
        }


        // One product goes straight to onSkuReadyForPurchase, and two or more become a list for
        // onSkuSelectionRequired. An empty list cannot reach here, because onQuerySkuFinished
        // stops before queryPurchased.
        if (mAmazonSkus.size() == 1) {
            Product sku =  mAmazonSkus.get(0);
            listener.onSkuReadyForPurchase(createPurchaseableSku(sku,inventory));

        } else {
            List<InAppHandlerListener.PurchasableSku> skus = createSkuListItems(inventory);
            listener.onSkuSelectionRequired(skus);
        }
    }

    @Override
    public void onPurchaseFinished(String userId, String requestId, Receipt receipt) {
        if (receipt == null) {
            // A null receipt becomes an error with true as the first argument; the other errors in
            // this class pass false.
            listener.onError(true, activity.getResources().getString(R.string.inapp_purchase_failed));
        } else {
            postInApp(userId, receipt);
            if (FacebookEventLogger.IS_FB_INSTANCE_ENABLED) {
                // For each stored product whose SKU equals the receipt's, a purchase event is
                // sent. Its amount comes from parseSkuPrice and its currency from
                // getCurrencyByLocale, both applied to the product's price string. A failure here
                // is only logged, and the receipt was already posted above.
                for (int i = 0; i < mAmazonSkus.size(); i++) {
                    if (receipt.getSku().equals(mAmazonSkus.get(i).getSku())) {
                        try {
                            FacebookEventLogger.getInstance().facebookPurchaseEvent(Double.valueOf(parseSkuPrice(mAmazonSkus.get(i).getPrice())), getCurrencyByLocale(mAmazonSkus.get(i).getPrice()));
                        } catch (Exception ex) {
                            Log.e(TAG, "failed to send fb event: " + ex);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onQuerySkuFinished(Map<String, Product> products, Set<String> unavailableSkus) {
        // A null map and an empty map both end as product-not-found errors; unavailableSkus is not
        // consulted.
        if (products == null) {
            listener.onError(false, activity.getResources().getString(R.string.inapp_product_not_found));
        } else {
            // collect all returned products
            Iterator<Map.Entry<String, Product>> it = products.entrySet().iterator();
            // Each response replaces the list with that response's products, in map iteration
            // order.
            mAmazonSkus = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, Product> entry = it.next();
                mAmazonSkus.add(entry.getValue());
            }
            if (mAmazonSkus.size() == 0) {
                listener.onError(false, activity.getResources().getString(R.string.inapp_product_not_found));
            } else {
                InAppAmazon.getInstance().queryPurchased();
            }
        }
    }

    @Override
    public void onServiceConnected() {
        if (this.listener != null) {
            listener.onInitialized();
        }

    }

    /**
     * Receipt and product SKUs are compared case-insensitively, so a receipt "Monthly" matches
     * product "monthly". The first match is returned, or null if none matches.
     */
    private Receipt hasPurchasedAlready(InAppAmazon.UserIapData inventory, Product sku) {
        Receipt foundReceipt = null;
        for (Receipt r : inventory.getReceipts()) {
            if (r.getSku().equalsIgnoreCase(sku.getSku())) {
                foundReceipt = r;
                break;
            }


        }
        return foundReceipt;
    }

    private void postInApp(String amazonUserId, final Receipt recepit) {

        // The subscription flag is true only for ProductType.SUBSCRIPTION, and the purchase date
        // is sent as epoch milliseconds.
        Channel.getInstance().postInAppPurchasedAmazon(activity, recepit.getProductType() == ProductType.SUBSCRIPTION, recepit.getPurchaseDate().getTime(), recepit.getSku(), recepit.getReceiptId(), "",amazonUserId, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                if (listener != null) {
                    // If the backend rejects the post, the receipt is not fulfilled with the store
                    // and the listener gets an error instead.
                    if (OmsObj.isApiSuccess(obj)) {
                        InAppAmazon.getInstance().fulfillPurchased(recepit);
                        listener.onPurchased();
                    } else {
                        listener.onError(false, activity.getResources().getString(R.string.inapp_fulfill_failed));
                    }
                }
            }
        });

    }

    /**
     * Builds one entry per stored product, in list order, all sharing the same inventory snapshot.
     */
    private List<InAppHandlerListener.PurchasableSku> createSkuListItems(final InAppAmazon.UserIapData inventory) {

        List<InAppHandlerListener.PurchasableSku> retVal = new ArrayList<>();

        for (final Product product : mAmazonSkus) {
            retVal.add(createPurchaseableSku(product, inventory));

        }
        return retVal;
    }

    /**
     * The inventory captured here is the one from the last purchase query, so purchaseSku checks
     * that snapshot rather than querying again.
     */
    private InAppHandlerListener.PurchasableSku createPurchaseableSku(final Product product, final InAppAmazon.UserIapData inventory) {

        InAppHandlerListener.PurchasableSku sku = new InAppHandlerListener.PurchasableSku() {
                @Override
                public String getTitle() {
                    return product.getTitle();
                }
                @Override
                public String getDescription() {
                    return product.getDescription();
                }
                @Override
                public String getPrice() {
                    String retVal = product.getPrice();
                    if(retVal == null || "null".equals(retVal)){
                        // treat a missing or literal "null" price as empty
                        return "";
                    }
                    return retVal;
                }
                @Override
                public String getCurrency() {
                    // Always returns null; the currency is not taken from the product.
                    return null;
                }
                @Override
                public String getSKU() {
                    return product.getSku();
                }
                @Override
                public void purchaseSku() {
                    Log.d(TAG,"purchaseSku():" + getSKU());

                    // An already owned product is posted for fulfillment instead of being bought
                    // again.
                    Receipt alreadyPurchasedReceipt = hasPurchasedAlready(inventory,product);
                    if(alreadyPurchasedReceipt == null){
                        Log.d(TAG,"SKU:" + getSKU() + "requesting purchase now");
                        InAppAmazon.getInstance().requestPurchase(product.getSku());
                    }else{
                        Log.d(TAG,"SKU:" + getSKU() + " is already purchased, Attempting to fullfill now");
                        postInApp(inventory.getAmazonUserId(),alreadyPurchasedReceipt);
                    }
                }
                @Override
                public String toString(){
                    return getSKU();
                }
            };
        return sku;
    }

}

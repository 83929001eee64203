package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.content.Intent;

import com.cisco.infinitevideo.api.SkuGeneric;

import java.util.List;

/**
 * Client of the Google Play billing service. Results use one convention: a null IabResult means
 * success, a non-null one carries the error.
 */
public class InAppGoogle {

    public InAppGoogle() {
    }

    public void onCreate(Activity activity, OnInAppResultListener listener) {
    }

    public void onDestroy() {
    }

    public boolean isServiceConnected() {
        return false;
    }

    public void querySkuDetails(boolean querySubscriptions, List<SkuGeneric> skus) {
    }

    public void queryPurchased(boolean querySubscriptions) {
    }

    public IabResult requestPurchase(Activity activity, String sku, String itemType, String payload, int requestCode) {
        return null;
    }

    public Purchase onActivityResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    public IabResult getError() {
        return null;
    }

    public static class IabResult {
        public String getMessage() {
            return null;
        }
    }

    public static class SkuDetails {
        public String getSku() { return null; }
        public String getTitle() { return null; }
        public String getDescription() { return null; }
        public String getPrice() { return null; }
        public String getCurrency() { return null; }
        public String getType() { return null; }
    }

    public static class Purchase {
        public String getSku() { return null; }
        public long getPurchaseTime() { return 0; }
        public int getPurchaseState() { return 0; }
        public String getOrderId() { return null; }
        public String getSignature() { return null; }
        public String getToken() { return null; }
    }

    public interface OnInAppResultListener {
        void onServiceConnected(IabResult result);

        void onQueryPurchasedFinished(IabResult result, List<Purchase> purchases);

        void onQuerySkuFinished(IabResult result, List<SkuDetails> details);
    }
}

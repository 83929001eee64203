/*
 * Stand-in for an Amazon In-App Purchasing receipt (billing service, not served here). The
 * service itself never issues one; only tests build receipts, for PurchasingService's test list.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class Receipt {

    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final Date mPurchaseDate;
    /**
     * The SDK's receipt also carries a cancel date (getCancelDate); this stub keeps only this
     * flag.
     */
    private final boolean mCanceled;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, boolean canceled) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mPurchaseDate = purchaseDate;
        mCanceled = canceled;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", mReceiptId);
            json.put("sku", mSku);
            json.put("productType", String.valueOf(mProductType));
            json.put("purchaseDate", mPurchaseDate.getTime());
            json.put("canceled", mCanceled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}

/*
 * Stand-in for an Amazon In-App Purchasing product (billing service, not served here).
 */
package com.amazon.device.iap.model;

public final class Product {

    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public Product(String sku, String title, String description, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The price as text, or null when none is known. */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "Product[" + mSku + ", " + mTitle + ", " + mPrice + "]";
    }
}

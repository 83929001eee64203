/*
 * Drives in-app purchase for one store: create picks the Amazon or Google subclass from the
 * configured app store, and a caller then passes the SKUs to one of the start overloads. Both
 * overloads report an empty list to the listener as a foreground error and otherwise hand a
 * List<SkuGeneric> to the subclass's startInternal. Results flow back through
 * InAppHandlerListener, whose PurchasableSku items carry the price and currency that subclasses
 * can derive with parseSkuPrice and getCurrencyByLocale. onResume and onDestroy do nothing here,
 * so a caller may forward lifecycle calls to any handler.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.util.Log;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InAppHandler {

    private static final String TAG = "InAppHandler";
    protected final InAppHandlerListener listener;
    protected boolean autoFullfillPurchases;
    protected Activity activity;

    protected InAppHandler(final InAppHandlerListener listener, Activity activity, boolean autoFullfillPurchases) {
        this.listener = listener;
        this.autoFullfillPurchases = autoFullfillPurchases;
        this.activity = activity;
    }

    /**
     * Returns null when the app store is neither Amazon nor Google, so callers must check the
     * result before calling start.
     */
    public static InAppHandler create(InAppHandlerListener listener, Activity activity, boolean autoCompletePurchased) {
        return AppConsts.getAppStore() == AppConsts.ENUM_APP_STORE.AMAZON
                ? new AmazonInAppHandler(listener, activity, autoCompletePurchased)
                : (AppConsts.getAppStore() == AppConsts.ENUM_APP_STORE.GOOGLE
                ? new GoogleInAppHandler(listener, activity, autoCompletePurchased) : null);
    }

    public void start(ContentSet skus) {
        if (skus.count() == 0) {
            Log.e(TAG, "No Skus available for this content");
            listener.onError(false, activity.getResources().getString(R.string.inapp_product_no_skus));
        } else {
            List<SkuGeneric> skuList = new ArrayList<SkuGeneric>();
            for (int i = 0; i < skus.count(); i++) {
                // Each ContentSet item is cast to SkuGeneric while copying, so a set holding any
                // other type fails with a ClassCastException.
                SkuGeneric sku = (SkuGeneric) skus.item(i);
                skuList.add(sku);
            }
            startInternal(skuList);
        }
    }

    public void start(ArrayList<SkuGeneric> skuList) {
        if (skuList.isEmpty()) {
            Log.e(TAG, "No Skus available for this content");
            listener.onError(false, activity.getResources().getString(R.string.inapp_product_no_skus));
        } else {
            startInternal(skuList);
        }
    }

    public void onResume() {}

    public void onDestroy() {}


    protected abstract void startInternal(List<SkuGeneric> skuList);

    /**
     * Keeps only digits and dots, so a display price such as "US$4.99" becomes "4.99", and a price
     * with no digits becomes an empty string.
     */
    protected String parseSkuPrice(String price) {
        Log.d(TAG, "price: " + price);
        String parsedValue = price.replaceAll("[^\\d.]", "");
        Log.d(TAG, "parsed price = " + parsedValue);
        return parsedValue;
    }

    /**
     * Any price containing "$" returns the default locale's currency code, after first trying to
     * read the locale string as JSON and match its first key against the available locales.
     * Otherwise it returns the code of the first available currency, in the set's iteration order,
     * whose symbol's last character occurs in the price, or an empty string if none matches.
     */
    protected String getCurrencyByLocale(String price) {
        Locale locale = Locale.getDefault();
        String currencyCode;

        for (Currency c : Currency.getAvailableCurrencies()) {
            String currencySymbol = c.getSymbol().substring(c.getSymbol().length() -1);
            if (price.contains("$")) {
                try {
                    JSONObject jsonObj = new JSONObject(locale.toString());
                    String localeCode = jsonObj.keys().next();
                    for (Locale loc : Locale.getAvailableLocales()) {
                        if (localeCode.equals(loc.toString())) {
                            Currency jsonLocaleCurrency = Currency.getInstance(loc);
                            return jsonLocaleCurrency.toString();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "locale is not of json format");
                }
                Currency loc = Currency.getInstance(locale);
                currencyCode = loc.getCurrencyCode();
                return currencyCode;
            } else if (price.contains(currencySymbol)) {
                Log.d(TAG, "found currency symbol, country code = " + c.getCurrencyCode());
                currencyCode = c.getCurrencyCode();
                return currencyCode;
            }
        }
        currencyCode = "";
        return currencyCode;
    }

    public interface InAppHandlerListener {
        void onInitialized();

        void onSkuReadyForPurchase(PurchasableSku sku);

        void onPurchased();

        void onSkuSelectionRequired(List<PurchasableSku> sku);

        /**
         * inBackground is false for both empty-SKU errors raised in start.
         */
        void onError(boolean inBackground, String errorMsg);

        interface PurchasableSku {
            void purchaseSku();

            String getDescription();

            String getPrice();

            String getCurrency();

            String getTitle();

            String getSKU();
        }
    }
}

/*
 * Builds an override list of test SKUs from the asset google_inapp_tester.json, a JSON object
 * whose values each describe one SKU. initialize must run first. After that, enabled() tells
 * whether any entry was read and getDeveloperOverrideSkus returns the entries. Each entry's
 * purchaseSku starts a Google purchase of one fixed test product, whatever SKU the file names. A
 * non-null result from that call goes to the listener as an error.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppDevTester {

    private static final String DEVELOPER_OVERRIDE_CONFIGURATION = "google_inapp_tester.json";

    /**
     * Stays null when the asset is missing or cannot be read, so enabled() returns false.
     */
    private List<InAppHandler.InAppHandlerListener.PurchasableSku> developerOverrideSkus = null;

    public void initialize(final Activity activity, final InAppGoogle mGoogle, final InAppHandler.InAppHandlerListener listener) {

        try {
            InputStream is = activity.getAssets().open(DEVELOPER_OVERRIDE_CONFIGURATION);

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // readLine drops line breaks, so the lines are joined with no separator before
            // parsing.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            JSONObject devOverrideJson = new JSONObject(responseStrBuilder.toString());
            Iterator<String> skus = devOverrideJson.keys();
            // Entries are added one by one. If a later value is not an object, getJSONObject
            // throws and the entries added so far stay in the list.
            developerOverrideSkus = new ArrayList<>();
            while (skus.hasNext()) {
                JSONObject jsonSku = devOverrideJson.getJSONObject(skus.next());
                InAppHandler.InAppHandlerListener.PurchasableSku purchasableSku = createTestPurchasebaleSku(activity, jsonSku, mGoogle, listener);
                developerOverrideSkus.add(purchasableSku);
            }

        } catch (IOException | JSONException e) {
            // A missing asset or invalid JSON is only logged; no error reaches the listener.
            Log.d(GoogleInAppDevTester.class.getSimpleName()," Could not read dev override file [" + e + "] : Disabling override");
            return;
        }

    }

    public boolean enabled() {
        // A file holding just {} gives an empty list, so this returns false.
        return developerOverrideSkus != null && !developerOverrideSkus.isEmpty();
    }
    public List<InAppHandler.InAppHandlerListener.PurchasableSku> getDeveloperOverrideSkus() {
        return developerOverrideSkus;
    }

    private InAppHandler.InAppHandlerListener.PurchasableSku createTestPurchasebaleSku(final Activity activity, final JSONObject input, final InAppGoogle mGoogle,final InAppHandler.InAppHandlerListener listener) {
        InAppHandler.InAppHandlerListener.PurchasableSku sku = new InAppHandler.InAppHandlerListener.PurchasableSku() {
            @Override
            public String getTitle() {
                return input.optString("title");
            }
            @Override
            public String getDescription() {
                return input.optString("description");
            }
            @Override
            public String getPrice() {
                return input.optString("price");
            }
            @Override
            public String getCurrency() {

                // Currency defaults to "USD" when the key is absent; the other fields fall back to
                // optString's default instead.
                return input.optString("currency","USD");
            }
            @Override
            public String getSKU() {
                // The SKU id comes from the "subscriptionParent" field, not from the key of the
                // entry in the file.
                return input.optString("subscriptionParent");
            }
            @Override
            public void purchaseSku() {
                // Always requests "android.test.purchased" with type "subs". The extra string is
                // the decimal hash code of the title, for example "97" for the title "a".
                InAppGoogle.IabResult rc = mGoogle.requestPurchase(activity, "android.test.purchased", "subs", String.valueOf(getTitle().hashCode()),7001);
                if(rc != null){
                    listener.onError(false,rc.getMessage());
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

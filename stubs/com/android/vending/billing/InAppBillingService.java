/*
 * Stand-in for the Google Play billing service (a billing service, not served here), as the
 * project's InAppGoogle binds to it. It answers unpaid: billing is supported, each asked SKU is
 * offered titled with its SKU (there is no catalogue, so no description or price), no purchase is
 * owned, and every purchase request is refused (no purchase screen opens). Connections are made on
 * the main looper. Answers are Bundles with RESPONSE_CODE (RESULT_OK or an error) and their lists.
 * TEST_OWNED_PURCHASES is for test code alone: purchases placed there ({purchase JSON with sku, type,
 * orderId, purchaseTime, purchaseState, token; signature}) are listed as owned.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** ArrayList<String> of SKU JSON: sku, type, title, description, price, currency. */
    public static final String DETAILS_LIST = "DETAILS_LIST";
    /** ArrayList<String> of purchase JSON, with SIGNATURE_LIST in the same order. */
    public static final String PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "SIGNATURE_LIST";
    /** In the result Intent of a purchase screen: one purchase JSON and its signature. */
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    public static final String PURCHASE_SIGNATURE = "PURCHASE_SIGNATURE";
    /** The Intent of the purchase screen, to start for a result. */
    public static final String BUY_INTENT = "BUY_INTENT";

    /** Only tests fill this list; nothing in the app or its launcher may. */
    public static final List<String[]> TEST_OWNED_PURCHASES = Collections.synchronizedList(new ArrayList<String[]>());

    private static final InAppBillingService sService = new InAppBillingService();

    public interface Connection {
        void onServiceConnected(InAppBillingService service);
    }

    private InAppBillingService() {
    }

    public static void bind(Context context, final Connection connection) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(sService);
            }
        });
    }

    public static void unbind(Connection connection) {
        // Nothing is held for a connection.
    }

    public int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    public Bundle getSkuDetails(String packageName, String type, ArrayList<String> skus) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new JSONObject().put("sku", sku).put("type", type).put("title", sku)
                    .put("description", "").put("price", "").put("currency", "").toString());
        }
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    public Bundle getPurchases(String packageName, String type) throws JSONException {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (TEST_OWNED_PURCHASES) {
            for (String[] purchase : TEST_OWNED_PURCHASES) {
                if (new JSONObject(purchase[0]).optString("type").equals(type)) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
            }
        }
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Unpaid: the request is refused, with no BUY_INTENT. */
    public Bundle getBuyIntent(String packageName, String sku, String type, String payload) {
        return answer(RESULT_ERROR);
    }

    private static Bundle answer(int code) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, code);
        return answer;
    }
}

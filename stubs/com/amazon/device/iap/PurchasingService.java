/*
 * Stand-in for the Amazon In-App Purchasing service (a billing service, not served here). It
 * answers unpaid: a fixed sandbox user, each requested SKU offered as a product titled with its
 * SKU, no receipts in the purchase updates, and every purchase FAILED. Answers reach the
 * registered listener on the main looper, as the service's do.
 * TEST_OWNED_RECEIPTS is for test code alone: receipts placed there are listed as owned.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = true;

    /** Only tests fill this list; nothing in the app or its launcher may. */
    public static final List<Receipt> TEST_OWNED_RECEIPTS = Collections.synchronizedList(new ArrayList<Receipt>());

    private static final UserData SANDBOX_USER = new UserData("sandbox-user", "US");
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        deliver(new Runnable() {
            @Override
            public void run() {
                sListener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, SANDBOX_USER));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            // There is no catalogue: the SKU is its own title, with no description or price.
            products.put(sku, new Product(sku, sku, "", null));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                sListener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL,
                        products, new HashSet<String>()));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts = new ArrayList<>(TEST_OWNED_RECEIPTS);
        deliver(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        SANDBOX_USER, receipts, false));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        deliver(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, SANDBOX_USER, null));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // The service gives no answer to a fulfilment notice.
    }

    private static void deliver(final Runnable answer) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    answer.run();
                }
            }
        });
    }
}

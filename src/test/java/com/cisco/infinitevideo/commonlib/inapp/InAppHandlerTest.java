/*
 * Drives purchases through the store handler that InAppHandler.create returns for the device, with
 * the back end started by PlayerHost and the billing libraries' static owned-purchase lists filled
 * per test. Each test gets a handler from handler(), which waits for the listener's "initialized"
 * event. It then calls start with a list of SKUs and waits on the number of recorded events. The
 * Events listener turns each callback into one string in a single list, so the tests assert by
 * position in that list; tearDown stops the back end and empties both owned lists.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import static com.cisco.infinitevideo.commonlib.players.PlayerHost.call;
import static com.cisco.infinitevideo.commonlib.players.PlayerHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import backend.Backend;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.vending.billing.InAppBillingService;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Purchases through the store handlers, against the billing stand-ins and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppHandlerTest {

    private PlayerHost host;
    private Backend backend;
    private Activity activity;
    private final Events events = new Events();

    /**
     * Records each listener callback as one string in heard, in arrival order, so the tests' waits
     * can count entries. offered holds the SKUs handed out: onSkuReadyForPurchase appends them one
     * at a time, while onSkuSelectionRequired replaces the whole list.
     */
    static class Events implements InAppHandler.InAppHandlerListener {
        final List<String> heard = new ArrayList<>();
        List<PurchasableSku> offered = new ArrayList<>();

        @Override public void onInitialized() { heard.add("initialized"); }
        @Override public void onSkuReadyForPurchase(PurchasableSku sku) { offered.add(sku); heard.add("ready " + sku); }
        @Override public void onPurchased() { heard.add("purchased"); }
        @Override public void onSkuSelectionRequired(List<PurchasableSku> skus) { offered = skus; heard.add("select " + skus); }
        @Override public void onError(boolean inBackground, String errorMsg) { heard.add("error " + errorMsg); }
    }

    @Before
    public void setUp() throws Exception {
        host = new PlayerHost();
        backend = host.backend;
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        host.stop();
        // Both owned lists are static, so without clearing them a receipt added in one test would
        // be found owned by the next test's handler.
        PurchasingService.TEST_OWNED_RECEIPTS.clear();
        InAppBillingService.TEST_OWNED_PURCHASES.clear();
    }

    private InAppHandler handler() {
        InAppHandler handler = InAppHandler.create(events, activity, true);
        // create returns before initialization ends; waiting here makes "initialized" entry 0 of
        // heard, which every later index check relies on.
        idleUntil(() -> events.heard.contains("initialized"));
        return handler;
    }

    private void logIn(String email, String password) {
        call(r -> Channel.getInstance().logIn(email, password, r));
    }

    /**
     * The first user whose email matches decides the answer; an email with no user gives false.
     */
    private boolean holds(String email, String sku) {
        for (Backend.User user : backend.users) {
            if (user.json.optString("email").equals(email))
                return user.skus.contains(sku);
        }
        return false;
    }

    @Test
    public void amazonOffersTheClipSkusAndThePurchaseEndsUnpaid() throws Exception {
        // With this manufacturer string, create returns the Amazon handler, as asserted below.
        ShadowBuild.setManufacturer("Amazon");
        MovieClip clip = (MovieClip) call(r -> Channel.getInstance().findMovie(106, r)).obj;

        InAppHandler handler = handler();
        assertTrue(handler instanceof AmazonInAppHandler);
        handler.start(clip.getSkus(true));
        // heard has only two entries ("initialized" plus one) while offered has two SKUs, so both
        // came in a single onSkuSelectionRequired call rather than two ready calls.
        idleUntil(() -> events.heard.size() == 2);
        assertEquals(2, events.offered.size());

        events.offered.get(0).purchaseSku();
        idleUntil(() -> events.heard.size() == 3);
        assertEquals("error The purchase failed.", events.heard.get(2));
    }

    @Test
    public void googleOffersTheAppSkuAndThePurchaseEndsUnpaid() throws Exception {
        InAppHandler handler = handler();
        assertTrue(handler instanceof GoogleInAppHandler);
        // The second entry, "ready sub.monthly", shows this list was offered one SKU at a time
        // through onSkuReadyForPurchase.
        handler.start(Channel.getInstance().getApplicationSkus(false, true, true));
        idleUntil(() -> events.heard.size() == 2);
        assertEquals("ready sub.monthly", events.heard.get(1));

        events.offered.get(0).purchaseSku();
        idleUntil(() -> events.heard.size() == 3);
        assertTrue(events.heard.get(2).startsWith("error The store could not complete"));
        // No activity was started, so the purchase failed before any store screen opened.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void ownedSkuIsFulfilledOnceTheBackEndAcceptsTheReceipt() throws Exception {
        logIn("bob@example.com", "market2");
        // An owned purchase is a pair: the purchase JSON and its signature.
        InAppBillingService.TEST_OWNED_PURCHASES.add(new String[]{new JSONObject().put("sku", "sub.monthly").put("type", "subs")
                .put("orderId", "order-1").put("purchaseTime", 1700000000000L).put("token", "token-1").toString(), "signature-1"});
        // The back end accepts only a google receipt whose purchase_token and signature equal the
        // owned pair, so "purchased" shows both values reached it unchanged.
        backend.receiptCheck = (store, receipt) -> store.equals("google") && "token-1".equals(receipt.get("purchase_token"))
                && "signature-1".equals(receipt.get("signature"));

        handler().start(Channel.getInstance().getApplicationSkus(false, true, true));
        idleUntil(() -> events.heard.size() == 2);
        // "purchased" follows "initialized" directly, with no SKU offered, because the SKU is
        // already owned.
        assertEquals("purchased", events.heard.get(1));
        assertTrue(holds("bob@example.com", "sub.monthly"));
    }

    @Test
    public void refusedReceiptIsNotFulfilled() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        logIn("bob@example.com", "market2");
        // This test sets no receiptCheck, and the asserts below expect the back end to refuse this
        // receipt.
        PurchasingService.TEST_OWNED_RECEIPTS.add(new Receipt("receipt-1", "sub.monthly", ProductType.SUBSCRIPTION, new Date(), false));

        handler().start(Channel.getInstance().getApplicationSkus(false, true, true));
        idleUntil(() -> events.heard.size() == 2);
        assertEquals("error Your purchase could not be completed.", events.heard.get(1));
        assertFalse(holds("bob@example.com", "sub.monthly"));
    }

    @Test
    public void failedAmazonUserDataWithoutListenerIsDropped() throws Exception {
        // The listener is null; the test passes if a FAILED user-data response then throws
        // nothing.
        InAppAmazon.initInstance(activity, null);
        PurchasingListener service = ReflectionHelpers.getField(InAppAmazon.getInstance(), "mPurchasingListener");
        service.onUserDataResponse(new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.FAILED, null));
    }

    @Test
    public void priceAndCurrencyAreReadFromThePriceText() throws Exception {
        InAppHandler handler = handler();
        // The currency sign and thousands separator are dropped, so "$1,299.00" gives "1299.00";
        // the sign may also follow the number.
        assertEquals("1299.00", handler.parseSkuPrice("$1,299.00"));
        assertEquals("4.99", handler.parseSkuPrice("4.99 €"));
        assertEquals("EUR", handler.getCurrencyByLocale("€4.99"));
        assertEquals("GBP", handler.getCurrencyByLocale("£3.00"));
        assertEquals("USD", handler.getCurrencyByLocale("$4.99"));
        // Text with no currency sign gives an empty string.
        assertEquals("", handler.getCurrencyByLocale("4.99"));
    }
}

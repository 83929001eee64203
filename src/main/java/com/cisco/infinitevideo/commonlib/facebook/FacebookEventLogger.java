package com.cisco.infinitevideo.commonlib.facebook;

import android.content.Context;
import android.util.Log;

/**
 * The channel's analytics events (app id in the option fb_app_id). No analytics SDK is bundled,
 * so each event is written to the log.
 */
public class FacebookEventLogger {

    private static final String TAG = "FacebookEventLogger";

    /**
     * Set by init; callers send events only while it is true.
     */
    public static boolean IS_FB_INSTANCE_ENABLED = false;

    private static FacebookEventLogger sInstance;

    private FacebookEventLogger() {
    }

    public static void init(Context ctx) {
        sInstance = new FacebookEventLogger();
        IS_FB_INSTANCE_ENABLED = true;
    }

    public static FacebookEventLogger getInstance() {
        return sInstance;
    }

    public void facebookPurchaseEvent(Double amount, String currency) {
        Log.i(TAG, "purchase " + amount + " " + currency);
    }

    /**
     * The amount as text, e.g. "4.99"; it must parse as a number.
     */
    public void facebookPurchaseEvent(String amount, String currency) {
        facebookPurchaseEvent(Double.valueOf(amount), currency);
    }
}

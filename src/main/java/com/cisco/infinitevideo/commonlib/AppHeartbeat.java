/*
 * Runs a repeating timer on the main looper that asks Channel for the user's entitlements and
 * reports the outcome to every registered listener. start schedules the first beat one interval
 * later, and each beat schedules the next; nothing in the class cancels the cycle.
 */
package com.cisco.infinitevideo.commonlib;

import android.os.Handler;
import android.os.Looper;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.OmsException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's heartbeat with the back end: every ten minutes it refreshes the user's entitlements.
 * The listeners hear each refresh, or the error of a failed one.
 */
public class AppHeartbeat {

    public interface OnAppHeartbeatListner {
        void onRefresh();

        void onError(Exception e);
    }

    static final int INTERVAL_MS = 10 * 60 * 1000;

    private static AppHeartbeat sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener added while a result is being delivered does not disturb the
     * loop.
     */
    private final List<OnAppHeartbeatListner> listeners = new CopyOnWriteArrayList<>();
    private boolean started = false;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    for (OnAppHeartbeatListner listener : listeners) {
                        if (OmsObj.isApiSuccess(obj))
                            listener.onRefresh();
                        else
                            listener.onError(fatal != null ? fatal : new OmsException("heartbeat refused"));
                    }
                }
            });
            // Rescheduled as soon as the request is sent, not when it answers, so beats stay ten
            // minutes apart however long a reply takes.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized AppHeartbeat getInstance() {
        if (sInstance == null)
            sInstance = new AppHeartbeat();
        return sInstance;
    }

    public void start() {
        // Repeat calls do nothing, so only one chain of beats runs.
        if (!started) {
            started = true;
            handler.postDelayed(beat, INTERVAL_MS);
        }
    }

    public void addListener(OnAppHeartbeatListner listener) {
        listeners.add(listener);
    }
}

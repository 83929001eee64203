/*
 * Schedules the refresher event on a Handler after a randomized delay. When run, it sends the
 * event, or reschedules itself if sendEvent skipped the send.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Handler;
import android.util.Log;

class AlexaClientStatusRefresherEventPostJob implements Runnable {

    private static final String TAG = AlexaClientStatusRefresherEventPostJob.class.getSimpleName();

    private static final long DEFAULT_STATE_REFRESHER_EVENT_PERIOD = 10 * 60 * 1000; // 10 minutes

    private static final long    TIME_PERIOD_SEC = 1000;
    private static final long    TIME_PERIOD_MINUTE = 60 * TIME_PERIOD_SEC;

    private static final double MAX_JITTER_AMOUNT = 10.0;

    private static Handler sDelayedJobHandler = null;
    private static final AlexaClientStatusRefresherEventPostJob refersherPostJob
                            = new AlexaClientStatusRefresherEventPostJob();

    /**
     * Read at each queueing, so a changed period applies from the next delay onward.
     */
    static long statusRefresherEventPostPeriod = DEFAULT_STATE_REFRESHER_EVENT_PERIOD;

    @Override
    public void run() {
        if (false == AlexaClientStatusRefresherEvent.sendEvent()) {
            queueStatusRefresherEvent();
        }
    }

    static void initialize() {
        sDelayedJobHandler = new Handler();
    }

    static void queueStatusRefresherEvent() {
        // Math.random in [0,1) gives a factor in [0.9, 1.1). With the 600000 ms default, the delay
        // runs from 540000 to just under 660000 ms.
        double jitterPctFactor = 1.0 + (Math.random() * 2.0 - 1.0) / MAX_JITTER_AMOUNT;
        long jitterTimeMS = (long) (statusRefresherEventPostPeriod * jitterPctFactor);
        Log.i(TAG, "StatusRefresher event queued with interval " + jitterTimeMS);
        // Reposts the single shared Runnable. This throws NullPointerException if initialize has
        // not yet created the Handler.
        sDelayedJobHandler.postDelayed(refersherPostJob, jitterTimeMS);
    }
}

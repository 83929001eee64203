/*
 * Posts the periodic status refresh. The message carries the full property context, the shared
 * header and endpoint, and a payload whose cause is PERIODIC_POLL and whose properties list is
 * empty. It is sent only when the user is active and the network is connected. After every success
 * or failure, its listener queues the next refresh through AlexaClientStatusRefresherEventPostJob,
 * which keeps the cycle going.
 */
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlexaClientStatusRefresherEvent {

    private static final String TAG = AlexaClientStatusRefresherEvent.class.getSimpleName();

    private static final String CAUSE_TYPE = "PERIODIC_POLL";

    private static final StatusRefresherEventListener sRefresherEventListener
                            = new StatusRefresherEventListener();

    /**
     * A false return means nothing was sent. The post job then requeues itself, so the cycle keeps
     * running while the user is inactive or offline.
     */
    static boolean sendEvent() {

        boolean posted = false;

        if (AlexaClientAuthManager.INSTANCE.isUserActive()
                && AlexaClientEventHandler.isNetworkConnected()) {

            Log.i(TAG, "Posting StatusRefresher event.");
            AlexaClientEventHandler.INSTANCE
                    .sendMessage(getMessage(), sRefresherEventListener);
            posted = true;
        }
        return posted;
    }

    private static String getMessage() {
        JSONObject refresherEvent = new JSONObject();

        String jsonMessage = null;
        try {
            refresherEvent.put("context", AlexaClientStatusChangedEvent.getContext());
            refresherEvent.put("event", getEvent());
            jsonMessage = refresherEvent.toString(2);
        } catch (JSONException e) {
            Log.i(TAG, "JSONException while creating Enabled event.", e);
        }

        return jsonMessage;
    }

    private static JSONObject getEvent() throws JSONException {
        JSONObject event = new JSONObject();
        event.put("header", AlexaClientStatusChangedEvent.getHeader());
        event.put("endpoint", AlexaClientStatusChangedEvent.getEndpoint());
        event.put("payload", getPayload());
        return event;
    }

    private static JSONObject getPayload() throws JSONException {
        JSONObject payloadObj0 = new JSONObject();
        JSONObject payloadObj = new JSONObject();
        JSONObject causeObj = new JSONObject();
        causeObj.put("type", CAUSE_TYPE);
        payloadObj.put("cause", causeObj);
        JSONArray properties = new JSONArray();
        // The array stays empty; current values travel only in the context.
        payloadObj.put("properties", properties);
        payloadObj0.put("payload", payloadObj);
        return payloadObj0;
    }

    static class StatusRefresherEventListener implements AlexaClientEventListener {
        @Override
        public void onSuccess(int responseCode, String response) {
            AlexaClientStatusRefresherEventPostJob.queueStatusRefresherEvent();
        }

        @Override
        public boolean onFailed(String jsonMessage, String errorMessage) {
            AlexaClientStatusRefresherEventPostJob.queueStatusRefresherEvent();
            // false tells the caller no resend was made; the next attempt comes only from the
            // requeued job.
            return false;
        }
    }
}

/*
 * Builds and posts a change report for one status property when the user is active. sendEvent
 * assembles a JSON message with two parts. The context lists every property from
 * AlexaClientEventHandler. The event holds a header, an endpoint and a payload with only the
 * changed property, stamped with the current UTC time. The message goes to
 * AlexaClientEventHandler.sendMessage with one shared listener. getContext, getHeader and
 * getEndpoint are package-visible and reused by the refresher event. When a post to the test
 * service fails with a broken-pipe error, the listener resends the same message.
 */
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlexaClientStatusChangedEvent {

    private static final String TAG = AlexaClientStatusChangedEvent.class.getSimpleName();

    private static final String CAUSE_TYPE = "APP_INTERACTION"; // "APP_INTERACTION" or "PERIODIC_POLL"

    private static final StatusChangedEventListener sStatusChangedEventListener
                                = new StatusChangedEventListener();

    /**
     * Returns false without building a message when AlexaClientAuthManager reports no active user.
     * A true return means only that the message was handed to sendMessage, not that it arrived.
     */
    static boolean sendEvent(final AlexaClientEventProperty changedProperty) {
        boolean posted = false;
        if (AlexaClientAuthManager.INSTANCE.isUserActive()) {
            Log.i(TAG, "Posting StatusChanged event.");
            AlexaClientEventHandler.INSTANCE
                    .sendMessage(getMessage(changedProperty), sStatusChangedEventListener);
            posted = true;
        }
        return posted;
    }

    /**
     * On a JSONException the error is logged and null is returned, and sendEvent passes that null
     * on to sendMessage.
     */
    private static String getMessage(final AlexaClientEventProperty changedProperty) {
        JSONObject atvEvent = new JSONObject();
        String jsonMessage = null;
        try {
            atvEvent.put("context", getContext());
            atvEvent.put("event", getEvent(changedProperty));
            // An indent of 2 produces pretty-printed text.
            jsonMessage = atvEvent.toString(2);
        } catch (JSONException e) {
            Log.i(TAG, "JSONException while creating Enabled event.", e);
        }
        return jsonMessage;
    }

    static JSONObject getContext() throws JSONException {
        JSONObject context = new JSONObject();;
        context.put("properties", AlexaClientEventHandler.INSTANCE.getJsonProperties());
        return context;
    }

    static JSONObject getHeader() throws JSONException {
        JSONObject header = new JSONObject();;
        // Every built header gets a fresh id. A resend from onFailed reuses the already-built
        // string, so it carries the old id.
        header.put("messageId", AlexaClientEventHandler.INSTANCE.generateMessageId());
        header.put("namespace", "Alexa");
        header.put("name", "ChangeReport");
        header.put("payloadVersion", "3");
        return header;
    }

    static JSONObject getEndpoint() throws JSONException {
        JSONObject endpoint = new JSONObject();;
        endpoint.put("scope", AlexaClientEventHandler.INSTANCE.getScope());
        endpoint.put("endpointId", AlexaClientEventHandler.INSTANCE.getEndpointId());
        return endpoint;
    }

    private static JSONObject getEvent(final AlexaClientEventProperty changedProperty) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("header", getHeader());
        event.put("endpoint", getEndpoint());
        event.put("payload", getPayload(changedProperty));
        return event;
    }

    /**
     * Wraps the content in an extra object, so the event's payload field holds {"payload":
     * {"cause": ..., "properties": [...]}}.
     */
    private static JSONObject getPayload(final AlexaClientEventProperty changedProperty) throws JSONException {
        JSONObject payloadObj0 = new JSONObject();
        JSONObject payloadObj = new JSONObject();
        JSONObject causeObj = new JSONObject();
        causeObj.put("type", CAUSE_TYPE);
        payloadObj.put("cause", causeObj);
        JSONArray properties = new JSONArray();
        // Only the changed property goes into this array, while the context carries every
        // property.
        changedProperty.addJsonProperty(properties, getNowAsISO());
        payloadObj.put("properties", properties);
        payloadObj0.put("payload", payloadObj);
        return payloadObj0;
    }

    private static String getNowAsISO() {
        // UTC with a literal Z suffix; a new SimpleDateFormat is made per call, since that class
        // is not thread-safe.
        TimeZone tz = TimeZone.getTimeZone("UTC");

        // "SSS" prints milliseconds zero padded, so 12:00:00.005 formats as "12:00:00.005Z".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date());
        return nowAsISO;
    }

    /**
     * One instance serves every change report sent by this class.
     */
    static class StatusChangedEventListener implements AlexaClientEventListener {
        @Override
        public void onSuccess(int responseCode, String response) {
            // When the handler reports the mocked service, the response body is left out of the
            // log.
            if (AlexaClientEventHandler.INSTANCE.isMockedAlexaService()) {
                Log.i(TAG, "StatusChanged event posted successfully with responseCode:"
                        + responseCode);
            } else {
                Log.i(TAG, "StatusChanged event posted successfully with responseCode:"
                        + responseCode + "\n" + response);
            }
        }

        @Override
        public boolean onFailed(String jsonMessage, String errorMessage) {
            boolean posted = false;
            if (AlexaClientEventHandler.INSTANCE.isMockedAlexaService()) {
                if (errorMessage.contains("EPIPE (Broken pipe)")) {
                    Log.e(TAG, "Re-posting StatusChanged event.");
                    AlexaClientEventHandler.INSTANCE.sendMessage(jsonMessage, this);
                    posted = true;
                }
            }
            return posted;
        }
    }
}

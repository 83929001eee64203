package com.cisco.infinitevideo.commonlib.utils;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the reply to an Alexa video-skill directive that came as a push: an Alexa "Response"
 * event carrying the directive's correlation token.
 */
public class AlexaResponseUtils {
    private static final String TAG = AlexaResponseUtils.class.getSimpleName();

    /**
     * The response JSON for the push's extras; null when it cannot be built.
     */
    public static String makeAlexaResponse(Intent intent) {
        try {
            JSONObject header = new JSONObject();
            header.put("namespace", "Alexa");
            header.put("name", "Response");
            header.put("payloadVersion", "3");
            header.put("messageId", UUID.randomUUID().toString());
            String token = intent.getStringExtra("correlationToken");
            if (token != null) {
                header.put("correlationToken", token);
            }
            JSONObject event = new JSONObject();
            event.put("header", header);
            event.put("payload", new JSONObject());
            return new JSONObject().put("event", event).toString();
        } catch (JSONException e) {
            Log.e(TAG, "response not built", e);
            return null;
        }
    }
}

package com.amazon.alexa.vsk.clientlib;

import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the Discovery event and sends it to the server using
 * {@link AlexaClientEventHandler}.
 */
class AlexaClientDiscoveryEvent {

  // Logger tag
  private static final String TAG = AlexaClientDiscoveryEvent.class
      .getSimpleName();

  // The event object used to send the event, allocate this statically to avoid 
  //creating an object dynamically each time we send an event.
  private static final DiscoveryEventListener sDiscoveryEventListener =
      new DiscoveryEventListener();

  // The friendly name for our endpoint, we set it as a constant here but we can make
  // it configurable by moving it to AlexaClientManager
  private static final String FRIENDLY_NAME = "friendly name of client application";

  // A unique name to the client application, we set it as a constant here but we can make
  // it configurable by moving it to AlexaClientManager
  private static final String ENDPOINT_ID_TYPE = "VSK_CLIENT_LIB_TEST";

  // The description for our endpoint, we set it as a constant here but we can make
  // it configurable by moving it to AlexaClientManager
  private static final String ENDPOINT_DESCRIPTION = "Alexa VSK client library";

  /**
   * Sends the Discovery event. It's the application's responsibility to make sure
   * this is called when the application gets successfully authenticated. The application
   * can call this method more than once as long as the authentication state doesn't change.
   * 
   * @return true if the Discovery is successfully handled, false otherwise.
   */
  static boolean sendEvent() {

    // True means queued, not delivered; the delivery result only reaches DiscoveryEventListener.
    boolean sent = false;
    if (AlexaClientAuthManager.INSTANCE.isUserActive()) {

      // post discovery event if user is active and authentication is in place
      // and, pass the event listener
      Log.i(TAG, "Posting Discovery event.");

      // getMessage returns null after a JSONException; sendMessage then reports it through
      // onFailed instead of queuing it.
      AlexaClientEventHandler.INSTANCE.sendMessage(getMessage(),
          sDiscoveryEventListener);
      sent = true;
    }

    return sent;
  }

  /**
   * Returns the message string to be sent to the Alexa service as a Discovery contract event.
   *
   * Create a JSONObject with header and payload and return it as a String.
   *
   * @return A String representation of the Discovery contract event, null otherwise.
   */
  private static String getMessage() {

    String jsonMessage = null;
    JSONObject discoveryMessage = new JSONObject();

    try {

      // Set Header
      discoveryMessage.put("header", getHeader());

      // Set Payload
      discoveryMessage.put("payload", getPayload());

      // Indents by two spaces; the post job sizes the request body from this final string, so the
      // extra whitespace is counted.
      jsonMessage = discoveryMessage.toString(2);

    } catch (JSONException je) {
      Log.i(TAG, "JSONException while creating Discovery event.", je);
    }

    return jsonMessage;
  }

  /**
   * Returns a JSONObject representing the header for the Discovery contract event. Creates the
   * JSONObject with namespace, name, payload version and message id.
   * 
   * @return JSONObject representing the header for this contract event.
   * @throws JSONException Exception to indicate an error related to JSON processing.
   */
  private static JSONObject getHeader() throws JSONException {

    JSONObject header = new JSONObject();
    header.put("namespace", "Alexa.Discovery");

    header.put("name", "Discover.Response");
    // The version is sent as the string "3", not as a number.
    header.put("payloadVersion", "3");

    // A new random UUID per call, so every resend of the discovery event carries a different
    // messageId.
    String messageId =
        AlexaClientEventHandler.INSTANCE.generateMessageId();
    header.put("messageId", messageId);
    return header;
  }

  /**
   * Returns a JSONObject representing the payload for the Discovery contract event. Creates the
   * JSONObject with an array of endpoints and scope.
   * 
   * @return JSONObject representing the payload for this contract event.
   * @throws JSONException Exception to indicate an error related to JSON processing.
   */
  private static JSONObject getPayload() throws JSONException {

    JSONObject payload = new JSONObject();
    JSONArray endpoints = new JSONArray();
    endpoints.put(getEndpoint());
    payload.put("endpoints", endpoints);

    // The scope holds the access token as it is when the message is built, which happens before
    // queuing, not at send time.
    payload.put("scope", AlexaClientEventHandler.INSTANCE.getScope());

    return payload;
  }

  /**
   * Returns a JSONObject representing a single endpoint for the Discovery contract event. Creates
   * the JSONObject with endpoint ID, type, manufacturer, friendly name, description display
   * categories, cookies and capabilities.
   * 
   * @return JSONObject representing a single endpoint for this contract event.
   * @throws JSONException Exception to indicate an error related to JSON processing.
   */
  private static JSONObject getEndpoint() throws JSONException {

    JSONObject endpoint = new JSONObject();
    // A Base64 string of a small JSON object holding the applicationInstanceId; see getEndpointId.
    endpoint.put("endpointId", AlexaClientEventHandler.INSTANCE.getEndpointId());
    endpoint.put("endpointTypeId", ENDPOINT_ID_TYPE);
    endpoint.put("manufacturerName", Build.MANUFACTURER);

    endpoint.put("friendlyName", FRIENDLY_NAME);

    endpoint.put("description", ENDPOINT_DESCRIPTION);

    // Add displayCategories
    JSONArray displayCategories = new JSONArray();
    // A single display category is declared for the endpoint.
    displayCategories.put("SPEAKER");
    endpoint.put("displayCategories", displayCategories);

    // Add cookies
    JSONObject cookies = new JSONObject();
    cookies.put("appName", AlexaClientEventHandler.INSTANCE.getApplicationName());
    cookies.put("appPackageName", AlexaClientEventHandler.INSTANCE.getPackageName());
    // The same serial that the post job sends in the deviceId HTTP header.
    cookies.put("deviceId", AlexaClientEventHandler.INSTANCE.getDsn());
    cookies.put("deviceType", Build.DEVICE);
    endpoint.put("cookies", cookies);

    // Add capabilities
    JSONArray capabilities = new JSONArray();

    // RemoteVideoPlayer
    JSONObject videoPlayer = new JSONObject();
    // Each capability entry needs type, interface and version; the two entries here differ only in
    // interface.
    videoPlayer.put("type", "AlexaInterface");
    videoPlayer.put("interface", "Alexa.RemoteVideoPlayer");
    videoPlayer.put("version", "1.0");
    capabilities.put(videoPlayer);

    // PlaybackController
    JSONObject playbackController = new JSONObject();
    playbackController.put("type", "AlexaInterface");
    playbackController.put("interface", "Alexa.PlaybackController");
    playbackController.put("version", "1.0");
    capabilities.put(playbackController);

    endpoint.put("capabilities", capabilities);

    return endpoint;
  }

  /**
   * AlexaClientEventListener implementation for handling the response from the
   * Discovery contract event posting request sent to the Alexa Service.
   *
   */
  static class DiscoveryEventListener implements AlexaClientEventListener {

    /**
     * This method is called if and when the Discovery event is posted to the Alexa
     * Service successfully. We just need to log a message on success.
     * 
     * @param responseCode Response code received on success.
     * @param response Response string received on success.
     */
    @Override
    public void onSuccess(int responseCode, String response) {

      // Against the local mock service only the response code is logged, not the body.
      if (AlexaClientEventHandler.INSTANCE.isMockedAlexaService()) {
        Log.i(TAG, "Discovery event posted successfully with responseCode:"
          + responseCode);
      } else {
        Log.i(TAG, "Discovery event posted successfully with responseCode:"
          + responseCode + "\n" + response);
      }
    }

    /**
     * This method is called if and when there was an error posting the Discovery event
     * to the Alexa Service.
     * 
     * @param message Original message string posted.
     * @param errorString Error string for the failure.
     * @return true if the application "consumed" the onFailed event, false otherwise. If this
     * callback returns false, the result will be logged as an error with TAG and error string.
     */
    @Override
    public boolean onFailed(String message, String errorString) {
      // nothing to do here, we return false since we don't consume errors.
      return false;
    }
  }
}

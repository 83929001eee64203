package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() is the consumer loop that drains eventQueues; onAuthCompleted starts it on a new thread.
 */
enum AlexaClientEventHandler implements Runnable {
  INSTANCE;

  // Possible event properties.
  private static final int PROPERTY_ALEXA_ENABLED = 0;
  /**
   * These indexes must match the order of the add calls in the static block: 0 enabled, 1 down
   * channel, 2 visibility.
   */
  private static final int PROPERTY_DOWN_CHANNEL_READY = 1;
  private static final int PROPERTY_VISIBILITY = 2;

  /**
   * Pause in milliseconds between retries while there is no active network.
   */
  private static final long ACTIVE_NETWORK_WAIT_TIME = 5 * 1000; // 5 sec.

  // Logger tag
  private static final String TAG = AlexaClientEventHandler.class
      .getSimpleName();

  private static final String BEARER_TOKEN_WITH_SKILL_INFORMATION =
      "BearerTokenWithSkillInformation";

  private static final String ALEXA_SERVICE_URL =
      "https://avs.na.amazonalexa.com/";

  /**
   * Filled by the static block below before any method can read it; the list is never resized
   * afterwards.
   */
  private static final List<AlexaClientEventProperty> sPropertiesList =
      new ArrayList<AlexaClientEventProperty>();

  /**
   * Unbounded, so offer never blocks and never rejects a job; jobs pile up while offline.
   */
  private static final BlockingQueue<AlexaClientEventPostJob> eventQueues =
      new LinkedBlockingQueue<AlexaClientEventPostJob>();

  private String alexaServiceURL = ALEXA_SERVICE_URL;

  static {
    // Alexa is disabled by default.
    final boolean isAlexaEnabled = false;
    sPropertiesList.add(new AlexaClientEventProperty("isAlexaEnabled",
      isAlexaEnabled));

    // Down channel is not ready by default either.
    final boolean isDownChannelReady = false;
    sPropertiesList.add(new AlexaClientEventProperty("isDownChannelReady",
      isDownChannelReady));

    // Assume that the most common case is that the client app is visible
    final boolean isAppInForeground = true;
    sPropertiesList
        .add(new AlexaClientEventProperty("isAppInForeground",
          isAppInForeground));

  }

  /**
   * Called when the user wants to shut down the client application.
   */
  void onExit() {
    // Exit is reported as the app becoming invisible.
    onVisibilityChanged(false);
  }

  /**
   * Called when Alexa is enabled or disabled in the client app.
   *
   * @param isAlexaEnabled Determines if Alexa is enabled or disabled
   */
  void onAlexaEnabledChanged(boolean isAlexaEnabled) {
    if (sPropertiesList.get(PROPERTY_ALEXA_ENABLED).setCurValue(isAlexaEnabled)) {
      AlexaClientStatusChangedEvent.sendEvent(sPropertiesList
          .get(PROPERTY_ALEXA_ENABLED));
    }
  }

  /**
   * Called when the down channel is ready and able to receive.
   *
   * @param isDownChannelReady Determines if down channel is ready
   */
  void onDownChannelReadyChanged(boolean isDownChannelReady) {
    if (sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).setCurValue(isDownChannelReady)) {
      AlexaClientStatusChangedEvent.sendEvent(sPropertiesList
          .get(PROPERTY_DOWN_CHANNEL_READY));
    }
  }

  /**
   * Called when the app visibility changes.
   *
   * @param isVisible Determines if the app is visible.
   */
  void onVisibilityChanged(boolean isVisible) {
    if (sPropertiesList.get(PROPERTY_VISIBILITY).setCurValue(isVisible)) {
      AlexaClientStatusChangedEvent.sendEvent(sPropertiesList
          .get(PROPERTY_VISIBILITY));
    }
  }

  /**
   * Called when the authentication was successful.
   */
  void onAuthCompleted() {
    // Create a thread to handle events posting
    new Thread(this).start();

    // Send the discovery message
    AlexaClientDiscoveryEvent.sendEvent();

    // Send the client app status
    AlexaClientStatusChangedEvent.sendEvent(sPropertiesList
      .get(PROPERTY_VISIBILITY));

    // Queue the status refresher event.
    AlexaClientStatusRefresherEventPostJob.queueStatusRefresherEvent();
  }

  /**
   * Queues a message to be posted to the Alexa service.
   *
   * @param message JSON message
   * @param alexaClientEventListener is a listener interface for receiving asynchronous callbacks
   *                                 for event handling
   */
  void sendMessage(String message,
      AlexaClientEventListener alexaClientEventListener) {
    // Rejects both null and "". Null arrives when getMessage hits a JSONException. The onFailed
    // result is ignored here and the message is always logged.
    if (TextUtils.isEmpty(message)) {
      if (alexaClientEventListener != null) {
        alexaClientEventListener.onFailed(message,
            "Empty JSON message is not allowed");
      }
      Log.i(TAG, "Empty JSON message is not allowed!");
    } else {
      AlexaClientEventPostJob job =
          new AlexaClientEventPostJob(alexaServiceURL, message,
              alexaClientEventListener);
      // The job captures the URL current at this moment; a later setServer does not redirect jobs
      // already queued.
      eventQueues.offer(job);
    }
  }

  /**
   * Method to get all properties of the app.
   *
   * @return JSON array of all app properties.
   * @throws JSONException Unformatted or inconsistent JSON exception
   */
  JSONArray getJsonProperties() throws JSONException {
    final JSONArray jsonProperties = new JSONArray();
    // Sent in the order visibility, enabled, down channel, which is not the index order.
    jsonProperties.put(sPropertiesList.get(PROPERTY_VISIBILITY)
        .getJsonProperty());
    jsonProperties.put(sPropertiesList.get(PROPERTY_ALEXA_ENABLED)
        .getJsonProperty());
    jsonProperties.put(sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY)
        .getJsonProperty());

    return jsonProperties;
  }

  /**
   * Get the endpoint ID attached to the app.
   *
   * @return Endpoint ID
   */
  String getEndpointId() throws JSONException {
    // If put fails, the Base64 of "{}" is returned instead of throwing.
    final JSONObject endpointId = new JSONObject();
    try {
      endpointId.put("applicationInstanceId", AlexaClientManager.getSharedInstance().getApplicationInstanceId());
    } catch(JSONException je) {
      Log.i(TAG, "Failed to get endpointId");
    }

    // Base64.DEFAULT wraps lines and ends the output with a newline, so the returned id includes
    // that newline.
    final byte[] endpointEncBytes = Base64.encode(endpointId.toString().getBytes(), Base64.DEFAULT);
    return new String(endpointEncBytes);
  }

  /**
   * Get the user scope in the app.
   *
   * @return Scope of the user
   */
  JSONObject getScope() throws JSONException {
    final JSONObject scope = new JSONObject();
    scope.put("type", BEARER_TOKEN_WITH_SKILL_INFORMATION);
    // Before login the token is null, and org.json's put with a null value drops the "token" key.
    scope.put("token", AlexaClientAuthManager.INSTANCE.getAccessToken());
    scope.put("skillId", AlexaClientManager.getSharedInstance().getSkillId());
    scope.put("skillStage", AlexaClientManager.getSharedInstance().getSkillStage());

    return scope;
  }

  /**
   * Method to generate a message id.
   *
   * @return Message id
   */
  String generateMessageId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Method to get the app name.
   *
   * @return App name
   */
  String getApplicationName() {
    Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    return applicationInfo.loadLabel(context.getPackageManager()).toString();
  }

  /**
   * Method to get the app package name.
   *
   * @return Package name
   */
  String getPackageName() {
    Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
    return context.getPackageName();
  }

  /**
   * Method to get the DSN of the device. Build.SERIAL is used below SDK version 26,
   * Build.getSerial() from SDK version 26 on, and Build.UNKNOWN where the app may not read it.
   *
   * @return DSN of the device
   */
  String getDsn() {
    String dsn;
    // Build.SERIAL is read below API 26, and Build.getSerial() from API 26 on, which refuses an
    // app without the phone-state permission (from API 29 on, every ordinary app).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      dsn = Build.SERIAL;
    } else {
      try {
        dsn = Build.getSerial();
      } catch (SecurityException e) {
        dsn = Build.UNKNOWN;
      }
    }
    return dsn;
  }

  /**
   * Setting the server.
   *
   * @param alexaServiceURL Custom server
   */
  void setServer(String alexaServiceURL) {
    this.alexaServiceURL = alexaServiceURL;
  }

  /**
   * Set the period of the status refresher event.
   *
   * @param delay Time period
   */
  void setStatusRefresherEventPostPeriod(long delay) {
    AlexaClientStatusRefresherEventPostJob.statusRefresherEventPostPeriod =
        delay;
  }

  /**
   * Checks whether the network is connected.
   *
   * @return Whether network is connected or not
   */
  static boolean isNetworkConnected() {
    boolean isNetworkConnected = false;

    ConnectivityManager connectivityManager =
        (ConnectivityManager) AlexaClientManager.getSharedInstance()
            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // connection is lost/not active if network is not connected.
    if (connectivityManager != null) {
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        isNetworkConnected = true;
      }
    }

    return isNetworkConnected;
  }

  /**
   * Checks whether Alexa service is mocked or not.
   *
   * @return Mocked or not
   */
  boolean isMockedAlexaService() {
    return alexaServiceURL.equals(AlexaClientEventMockAlexaService.INSTANCE.url());
  }

  /**
   * Takes queued events and posts them to the Alexa Service while the network is connected.
   */
  @Override
  public void run() {
    // Never exits; an interrupt is only logged, and the loop goes on.
    while (true) {
      try {
        // Blocks while the queue is empty.
        final AlexaClientEventPostJob job = eventQueues.take();
        // Jobs are posted one at a time on this thread, so a slow post of up to 15 s connect and
        // 10 s read delays all later jobs.
        if (isNetworkConnected()) {
          job.sendEvent();

        } else {
          // Re-queue the event at the end and then take a break
          eventQueues.offer(job);
          Thread.sleep(ACTIVE_NETWORK_WAIT_TIME);
        }
      } catch (InterruptedException e) {
        Log.e(TAG, "Exception while posting event." + e);
      }
    }
  }

}

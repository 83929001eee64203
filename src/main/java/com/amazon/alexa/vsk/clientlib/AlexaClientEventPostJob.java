/*
 * Posts one queued JSON event to the stored service URL as an HTTP POST and reports the outcome to
 * an optional listener. The handler's worker thread calls sendEvent on each job it takes from its
 * queue; sendEvent opens the connection, sets headers through addHttpHeaders, writes the body and
 * reads the reply. On failure it builds a description, prefixed with the response headers from
 * getHttpHeaders unless the mock service is in use, and passes it to onFailed. The IOException
 * path logs only when there is no listener or onFailed returns false; the other failure paths
 * always log.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * A single event message to be posted to the Alexa Service.
 */
class AlexaClientEventPostJob {

  // Constants for HTTP client
  private static final String CONTENT_TYPE = "content-type";
  private static final String AUTHORIZATION = "Authorization";
  private static final String AUTHORIZATION_PREFIX = "Bearer ";
  private static final String DEVICEID = "deviceId";
  private static final String DEVICETYPE = "deviceType";
  private static final String POST_REQUEST_METHOD = "POST";
  private static final String CONTENT_TYPE_JSON = "application/json";
  /**
   * Both timeouts are in milliseconds: 15000 to connect and 10000 to read.
   */
  private static final int CONNECT_TIMEOUT = 15 * 1000;
  private static final int READ_TIMEOUT = 10 * 1000;

  // Logger tag
  private static final String TAG = AlexaClientEventPostJob.class
      .getSimpleName();

  /**
   * Set once by the constructor; the listener may be null, so each callback below checks it first.
   */
  final String httpRequestURL;
  final String message;
  final AlexaClientEventListener alexaClientEventListener;

  /** Constructor. */
  AlexaClientEventPostJob(String httpRequestURL, String message,
      AlexaClientEventListener alexaClientEventListener) {
    this.httpRequestURL = httpRequestURL;
    this.message = message;
    this.alexaClientEventListener = alexaClientEventListener;
  }

  /**
   * Posting event to the Alexa Service.
   */
  void sendEvent() {
    DataOutputStream wr = null;
    InputStream is = null;
    HttpURLConnection connection = null;

    try {
      URL desturl = new URL(httpRequestURL);
      connection = (HttpURLConnection) desturl.openConnection();

      // setup the HTTP post request
      connection.setConnectTimeout(CONNECT_TIMEOUT);
      connection.setReadTimeout(READ_TIMEOUT);
      connection.setDoOutput(true);
      // The declared length must equal the bytes written below; both use message.getBytes() with
      // the same default charset, so "{}" declares and writes 2 bytes.
      connection.setFixedLengthStreamingMode(message.getBytes().length);
      connection.setRequestMethod(POST_REQUEST_METHOD);
      addHttpHeaders(connection);

      // write the message
      wr = new DataOutputStream(connection.getOutputStream());
      wr.write(message.getBytes());
      wr.flush();
      wr.close();

      // This call sends the request and reads the status; for an error status the getInputStream
      // call that follows throws IOException, which sends control to the branch that reads the
      // error stream.
      int responseCode = connection.getResponseCode();

      // No response body is read for 204 (No Content).
      is = connection.getInputStream();
      // A 204 reply reaches no callback at all, so the listener's onSuccess is not called.
      if (responseCode != 204) {
        String response = IOUtils.toString(is);

        if (alexaClientEventListener != null) {
          alexaClientEventListener.onSuccess(responseCode, response);
        }
      }

    } catch (MalformedURLException e) {
      StringBuilder sb = new StringBuilder();
      sb.append("MalformedURLException: URL=").append(httpRequestURL);

      if (alexaClientEventListener != null) {
        alexaClientEventListener.onFailed(message, sb.toString());
      }

      Log.e(TAG, sb.toString(), e);
    } catch (ProtocolException e) {
      StringBuilder sb = getHttpHeaders(connection);
      sb.append("ProtocolException while interfacing with server: ")
          .append(httpRequestURL).append(", Message=").append(e.getMessage());

      if (alexaClientEventListener != null) {
        alexaClientEventListener.onFailed(message, sb.toString());
      }

      Log.e(TAG, sb.toString(), e);
    } catch (IOException e) {
      StringBuilder sb = getHttpHeaders(connection);

      // The stream opened for a successful read is closed before is is reassigned, so the finally
      // block closes the error stream instead.
      IOUtils.closeQuietly(is);
      is = connection.getErrorStream();
      if (!AlexaClientEventHandler.INSTANCE.isMockedAlexaService() && is != null) {
        sb.append("Error response from server: ").append(httpRequestURL);

        // Expects a body shaped like {"error":{"code":...,"message":...}}; if parsing fails, the
        // description keeps only the headers and the URL line.
        try {
          String response = IOUtils.toString(is);
          JSONObject jsonObject = new JSONObject(response);
          JSONObject errorObj = jsonObject.getJSONObject("error");
          String errorCode = errorObj.getString("code");
          String errorMessage = errorObj.getString("message");
          sb.append("\n\tCode: ").append(errorCode)
              .append("\n\tMessage: ").append(errorMessage);
        } catch (Exception e2) {
          // nothing to do here, just ignore.
        }

      } else {
        sb.append("IO exception while interfacing with servier:")
            .append(httpRequestURL);
      }

      // A listener that returns true consumes the failure and suppresses the error log.
      if (alexaClientEventListener != null &&
        alexaClientEventListener.onFailed(message, sb.toString())) {
        // Nothing to do here at the moment,
        // onFailed returned true.
      } else {
        Log.e(TAG, sb.toString(), e);
      }
    } finally {
      IOUtils.closeQuietly(wr);
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Adds request properties to HTTP source.
   *
   * @param httpsURLConnection URL connection
   */
  private void addHttpHeaders(HttpURLConnection httpsURLConnection) {
    // The token is read when the event is sent, not when it was queued, so a job waiting in the
    // queue picks up the current token.
    httpsURLConnection.setRequestProperty(AUTHORIZATION,
        AUTHORIZATION_PREFIX
            + AlexaClientAuthManager.INSTANCE.getAccessToken());
        httpsURLConnection.setRequestProperty(DEVICEID,
            AlexaClientEventHandler.INSTANCE.getDsn());
        httpsURLConnection.setRequestProperty(DEVICETYPE,
            Build.DEVICE);
        httpsURLConnection.setRequestProperty(CONTENT_TYPE,
            CONTENT_TYPE_JSON);
  }

  /**
   * Method that retrieves the HTTP headers.
   *
   * @param httpsURLConnection URL connection
   * @return HTTP headers
   */
  private StringBuilder getHttpHeaders(HttpURLConnection httpsURLConnection) {
    final StringBuilder sb = new StringBuilder();
    // For the mock service this returns an empty builder, and no headers are read.
    if (!AlexaClientEventHandler.INSTANCE.isMockedAlexaService()) {
      final Map<String, List<String>> headerMap =
          httpsURLConnection.getHeaderFields();
      for (Map.Entry<String, List<String>> headerEntry : headerMap.entrySet()) {
        // The status line is stored under a null key, so only its value, such as "[HTTP/1.1 400
        // Bad Request]", is appended.
        if (headerEntry.getKey() == null) {
          sb.append(headerEntry.getValue().toString()).append("\n");
        } else {
          sb.append(headerEntry.getKey()).append(" : ")
              .append(headerEntry.getValue()).append("\n");
        }
      }
      // This looks weird but helps for formatting.
      sb.append("\n");
    }

    return sb;
  }
}

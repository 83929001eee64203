package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local stand-in of the Alexa event service on a free loopback port (see url()), used while the library
 * runs with its local test server. It accepts each event that the client posts with a bearer token
 * (202, no body) and keeps it, as {"authorization": header, "event": posted JSON}; a post without a
 * token gets 401, one that is no JSON 400.
 */
enum AlexaClientEventMockAlexaService implements Runnable {
  INSTANCE;

  private static final String TAG = AlexaClientEventMockAlexaService.class.getSimpleName();

  private final AtomicBoolean started = new AtomicBoolean(false);
  private ServerSocket serverSocket;

  /** The events accepted so far, oldest first. */
  final List<JSONObject> receivedEvents = Collections.synchronizedList(new ArrayList<JSONObject>());

  /**
   * Starts listening once per process, on a background thread.
   */
  void start() {
    if (started.getAndSet(true)) {
      return;
    }
    try {
      serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      Thread thread = new Thread(this, TAG);
      thread.setDaemon(true);
      thread.start();
    } catch (IOException e) {
      Log.e(TAG, "Cannot listen", e);
    }
  }

  /**
   * The address the client posts its events to, once started.
   */
  String url() {
    return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort() + "/";
  }

  @Override
  public void run() {
    while (true) {
      try (Socket socket = serverSocket.accept()) {
        handle(socket.getInputStream(), socket.getOutputStream());
      } catch (IOException e) {
        Log.e(TAG, "Request failed", e);
      }
    }
  }

  private void handle(InputStream in, OutputStream out) throws IOException {
    String authorization = null;
    int length = 0;
    String line = readLine(in);
    Log.i(TAG, "Request: " + line);
    while (!(line = readLine(in)).isEmpty()) {
      int colon = line.indexOf(':');
      String name = colon < 0 ? line : line.substring(0, colon).trim().toLowerCase(Locale.US);
      String value = colon < 0 ? "" : line.substring(colon + 1).trim();
      if (name.equals("content-length")) {
        length = Integer.parseInt(value);
      } else if (name.equals("authorization")) {
        authorization = value;
      }
    }
    byte[] body = new byte[length];
    for (int read = 0; read < length; ) {
      int n = in.read(body, read, length - read);
      if (n < 0) {
        throw new IOException("Body ended early");
      }
      read += n;
    }
    String status = "202 Accepted";
    if (authorization == null || !authorization.startsWith("Bearer ")) {
      status = "401 Unauthorized";
    } else {
      try {
        receivedEvents.add(new JSONObject().put("authorization", authorization)
            .put("event", new JSONObject(new String(body, "UTF-8"))));
      } catch (JSONException e) {
        status = "400 Bad Request";
      }
    }
    out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
    out.flush();
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        throw new IOException("Request ended early");
      }
      if (c != '\r') {
        line.write(c);
      }
    }
    return line.toString("UTF-8");
  }
}

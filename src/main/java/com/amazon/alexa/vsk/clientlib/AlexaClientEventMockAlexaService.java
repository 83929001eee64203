package com.amazon.alexa.vsk.clientlib;

/**
 * A local stand-in of the Alexa event service on http://127.0.0.1:8000/, used while the library
 * runs with its local test server: it accepts the events that the client posts.
 */
enum AlexaClientEventMockAlexaService {
  INSTANCE;

  void start() {
  }
}

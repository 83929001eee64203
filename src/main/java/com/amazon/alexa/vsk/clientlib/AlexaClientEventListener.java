package com.amazon.alexa.vsk.clientlib;

/**
 * Callbacks run on the posting thread, not on the thread that called sendMessage. The return value
 * of onFailed is honoured only for IOException failures in the post job.
 */
public interface AlexaClientEventListener {

  /**
   * This method is called if and when the event is posted to the Alexa
   * Service successfully. Returns a response code on success.
   * 
   * @param responseCode Response code received on success.
   * @param response Response string received on success.
   */
  void onSuccess(int responseCode, String response);

  /**
   * This method is called if and when there was an error posting the event
   * posting request to the Alexa Service.
   * 
   * @param message Original message string posted.
   * @param errorString Error string for the failure.
   * @return true if the application "consumed" the onFailed event, false
   *         otherwise. If this callback returns false, the result will be
   *         logged as an error with TAG and error string.
   */
  boolean onFailed(String message, String errorString);
}

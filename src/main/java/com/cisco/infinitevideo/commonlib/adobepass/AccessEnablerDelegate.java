/*
 * Receives AccessEnabler's callbacks, logs them, and forwards each one as a Message whose Bundle
 * carries an op code, a status and the callback's values, so the work runs on the handler's own
 * thread. Each callback sends exactly one message. The constants below name the callbacks' op
 * codes, and setAuthenticationResult passes in the app's own codes.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.cisco.infinitevideo.internal.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns each AccessEnabler callback into a message for AccessEnablerManager's handler. The
 * message's Bundle holds "op_code" and "status" (1 = success) and the values of the callback.
 */
public class AccessEnablerDelegate implements IAccessEnablerDelegate {

	private static final int SET_REQUESTOR_COMPLETE = 0;
	private static final int SET_AUTHN_STATUS = 1;
	private static final int SET_TOKEN = 2;
	private static final int TOKEN_REQUEST_FAILED = 3;
	private static final int DISPLAY_PROVIDER_DIALOG = 5;
	private static final int NAVIGATE_TO_URL = 6;
	private static final int SEND_TRACKING_DATA = 7;

	private final Handler mHandler;
	private final LogUtils mLog;

	public AccessEnablerDelegate(Handler handler, LogUtils log) {
		mHandler = handler;
		mLog = log;
	}

	private Bundle message(int opCode, int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("op_code", opCode);
		bundle.putInt("status", status);
		return bundle;
	}

	private void send(Bundle bundle) {
		// The message comes from the handler's pool and is bound to it, so it is delivered on that
		// handler's looper.
		Message msg = mHandler.obtainMessage();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Reports the end of a step that the app itself ran: login page (10) or logout page (11).
	 */
	public void setAuthenticationResult(boolean success, int opCode) {
		// Status is 1 for success and 0 otherwise, matching the callbacks' convention.
		send(message(opCode, success ? 1 : 0));
	}

	@Override
	public void setRequestorComplete(int status) {
		mLog.v("setRequestorComplete " + status);
		send(message(SET_REQUESTOR_COMPLETE, status));
	}

	@Override
	public void setAuthenticationStatus(int status, String errorCode) {
		mLog.v("setAuthenticationStatus " + status + " " + errorCode);
		Bundle bundle = message(SET_AUTHN_STATUS, status);
		bundle.putString("err_code", errorCode);
		send(bundle);
	}

	@Override
	public void setToken(String token, String resourceId) {
		mLog.v("setToken " + resourceId);
		// A delivered token always counts as success.
		Bundle bundle = message(SET_TOKEN, 1);
		bundle.putString("token", token);
		bundle.putString("resource_id", resourceId);
		send(bundle);
	}

	@Override
	public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
		mLog.v("tokenRequestFailed " + resourceId + " " + errorCode);
		// The status is always 0; the reason travels in err_code and err_description.
		Bundle bundle = message(TOKEN_REQUEST_FAILED, 0);
		bundle.putString("resource_id", resourceId);
		bundle.putString("err_code", errorCode);
		bundle.putString("err_description", errorDescription);
		send(bundle);
	}

	@Override
	public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
		ArrayList<String> serialized = new ArrayList<String>();
		// A serialization error ends the loop at that provider, and the providers already
		// serialized are still sent.
		try {
			for (Mvpd mvpd : mvpds) {
				serialized.add(Mvpd.serialize(mvpd));
			}
		} catch (IOException e) {
			mLog.v("displayProviderDialog " + e);
		}
		Bundle bundle = message(DISPLAY_PROVIDER_DIALOG, 1);
		bundle.putStringArrayList("mvpd_data", serialized);
		send(bundle);
	}

	@Override
	public void navigateToUrl(String url) {
		mLog.v("navigateToUrl " + url);
		Bundle bundle = message(NAVIGATE_TO_URL, 1);
		bundle.putString("url", url);
		send(bundle);
	}

	@Override
	public void sendTrackingData(String event, ArrayList<String> data) {
		mLog.v("sendTrackingData " + event + " " + data);
		// Only the op code is sent; the event and its data appear only in the log.
		send(message(SEND_TRACKING_DATA, 1));
	}
}

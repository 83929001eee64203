package com.cisco.infinitevideo.commonlib.adobepass;

import android.os.Handler;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.cisco.infinitevideo.internal.utils.LogUtils;

import java.util.ArrayList;

/**
 * Turns each AccessEnabler callback into a message for AccessEnablerManager's handler.
 */
public class AccessEnablerDelegate implements IAccessEnablerDelegate {

	public AccessEnablerDelegate(Handler handler, LogUtils log) {
	}

	public void setAuthenticationResult(boolean success, int opCode) {
	}

	@Override
	public void setRequestorComplete(int status) {
	}

	@Override
	public void setAuthenticationStatus(int status, String errorCode) {
	}

	@Override
	public void setToken(String token, String resourceId) {
	}

	@Override
	public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
	}

	@Override
	public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
	}

	@Override
	public void navigateToUrl(String url) {
	}

	@Override
	public void sendTrackingData(String event, ArrayList<String> data) {
	}
}

/*
 * Handles the clientless sign-in. isAdobePassAuth reads auth_type from show settings, and
 * logInClientlessFlow either fetches the provider list or posts for a registration code. With a
 * code, waitRegistrationResult shows it in a view added to the parent and polls for a registered
 * user on a timer thread. Polling ends on success, error, timeout or setStopWaiting, and the
 * outcome is posted to the listener through a Handler. stopWaiting is volatile because the UI
 * thread sets it while the timer thread reads it.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class AdobePassClientless {
	
	public static class AdobePassMVPD {
		public String name;
		public String url;
		public String getName() {return name;}
		public String getThumbnail() {return url;} 
	}
	
	private static final String TAG = AdobePassClientless.class.getSimpleName();
	
	/**
	 * The defaults of 25 minutes and a 15 s poll can be overridden by channel options.
	 */
	private static final int DEFAULT_TIMEOUT_SECONDS = 25 * 60;
	private static final int DEFAULT_CHECK_INTERVAL_MS = 15 * 1000;
	
	protected volatile boolean stopWaiting = false;
	
	
	/**
	 * True only for auth_type 2 or 3; a missing value reads as 0 and gives false.
	 */
	public static boolean isAdobePassAuth() {
		int auth = JSONAdapter.getInstance().getShowIntValue("auth_type", 0);
		return (auth == 2 
				|| auth == 3);
	}
	
	public static boolean isAdobepassClientless() {
		return AppConsts.isAdobePassClientless();
	}
	
	/**
	 * Does nothing when listener is null. stopWaiting is reset so an earlier stop does not cancel
	 * the new wait. ctx must be an Activity; if it is finishing, the code response is dropped and
	 * the listener is never called.
	 */
	public void logInClientlessFlow(boolean getProvidersOnly, final Context ctx, final ViewGroup parent, final Channel.OnRemoteResultListener listener) {
		// either fetch the provider list, or post a registration code, show it
		// and poll in the background until the user has registered
		
		AccessEnablerManager.mLog.v("{adobe pass clientless} posting clientless registration code...");
		if (listener != null) { 
			stopWaiting = false;
			if (getProvidersOnly) {
				Channel.getInstance().getAdobePassProviderList(listener);
			} else {
				Channel.getInstance().postAdobePassRegistrationCode(new Channel.OnRemoteResultListener() {
					@Override
					public void onResult(final OmsObj regCode, Exception fatal) {
						if (((Activity)ctx).isFinishing()) {
							AccessEnablerManager.mLog.v("{adobe pass clientless} ignoring registration code response.  Activity id dead");
						} else if (!OmsObj.isApiSuccess(regCode)) {
							listener.onResult(null, fatal);
						} else {
							AccessEnablerManager.mLog.v("{adobe pass clientless} got registration code");
							waitRegistrationResult(ctx, parent, regCode, listener);
						} 
					}			
				});
			}
		}
	}
	
	public void setStopWaiting() {
		stopWaiting = true;
	}
	
	@SuppressLint("InflateParams")
	private void waitRegistrationResult(final Context ctx, final ViewGroup parent, final OmsObj regCode, final Channel.OnRemoteResultListener listener) {
		
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View root = inflater.inflate(R.layout.user_account_ap_alert, null);
		TextView nextView = (TextView)root.findViewById(R.id.textView2);
		nextView.setText(regCode.getString("next"));
		TextView dataView = (TextView)root.findViewById(R.id.textView4);
		dataView.setText(regCode.getString("data"));
		parent.addView(root);
		
		final int timeout_seconds = Channel.getInstance().getOptionInt("adobe_pass_check_timeout_seconds", DEFAULT_TIMEOUT_SECONDS);
		final int check_interval_ms = Channel.getInstance().getOptionInt("adobe_pass_check_interval_ms", DEFAULT_CHECK_INTERVAL_MS);
		// With the default, 1500 * 1000 gives 1,500,000 ms, computed in int before being added to
		// the long time.
		final long stopTime = System.currentTimeMillis() + timeout_seconds * 1000;
		// Binds to the thread that runs this method, so the listener runs there and not on the
		// timer thread.
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		// Runs once after 1 s and loops by itself, sleeping check_interval_ms after each
		// unsuccessful check.
		timer.schedule(new TimerTask() {
			OmsObj omsobj = null;
			Exception mFatal = null;
		    @Override
		    public void run() {
		    	while (!stopWaiting && System.currentTimeMillis() < stopTime) {
		    	    try {
						String code = regCode.getString("data");
						Log.d(TAG, "Checking for registration code: timeleft = " + (stopTime - System.currentTimeMillis()));
						omsobj = Channel.getInstance().getAdobePassRegistedUser(code, null);
						if (!OmsObj.isApiSuccess(omsobj)) {
							Thread.sleep(check_interval_ms);
						} else {
							break;
						}
					} catch (Exception e) {
						Log.e(TAG, "waitRegistrationResult() exception ", e);
						mFatal = e;
						// Any exception ends polling and is passed to the listener as the error.
						break;
					}
		    	}
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						// Past the deadline, the error becomes a TimeoutException. A stop before
						// the deadline passes the last result, null or unsuccessful, with no
						// error.
						if (System.currentTimeMillis() >= stopTime) {
							TimeoutException timeoutError = new TimeoutException();
							mFatal = timeoutError;
						}
						listener.onResult(omsobj, mFatal);
					}
				});
		    	// Ends the Timer thread, since the task is scheduled only once.
		    	timer.cancel();
		    }
		}, 1000);
	}
}

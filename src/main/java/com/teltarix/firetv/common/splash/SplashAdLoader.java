package com.teltarix.firetv.common.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.cisco.infinitevideo.api.OmsContext;
import com.cisco.infinitevideo.internal.AppConsts;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Preloads the launch ad (an HTML page on the channel's static site) into a WebView while the
 * splash loads the channel. Until preloadAdsHtml is called the ad is NOT_ENABLED.
 */
public class SplashAdLoader {
	private static final String TAG = SplashAdLoader.class.getName();

	public enum STATE {
		NOT_ENABLED,
		LOADING,
		LOADED,
		NOT_AVAILABLE
	}

	public interface SplashAdLoaderMonitor {
		void preloadingDone(STATE state, WebView view);
	}

	private STATE mState = STATE.NOT_ENABLED;
	private WebView mWebView;
	private SplashAdLoaderMonitor mMonitor;

	public STATE getState() {
		return mState;
	}

	/**
	 * Fetches the page in the background and puts it into a WebView on the main thread.
	 */
	public void preloadAdsHtml(final Activity activity) {
		mState = STATE.LOADING;
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		final String url = new OmsContext(activity.getApplicationContext(), AppConsts.CHANNEL_CODE).getStaticUrl() + "/launch_ad.html";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						html = IOUtils.toString(in, "UTF-8");
						in.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "launch ad not loaded: " + e);
				}
				final String page = html;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (page != null && !page.isEmpty()) {
							mWebView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
							done(STATE.LOADED);
						} else {
							done(STATE.NOT_AVAILABLE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Hands the ad view to the monitor once preloading is done (at once when it already is).
	 */
	public void getSplashAdsView(SplashAdLoaderMonitor monitor) {
		if (mState == STATE.LOADING) {
			mMonitor = monitor;
		} else {
			monitor.preloadingDone(mState, mState == STATE.LOADED ? mWebView : null);
		}
	}

	private void done(STATE state) {
		mState = state;
		if (mMonitor != null) {
			SplashAdLoaderMonitor monitor = mMonitor;
			mMonitor = null;
			monitor.preloadingDone(state, state == STATE.LOADED ? mWebView : null);
		}
	}
}

/*
 * Splash fragment that inflates its own root view and lets FragmentBase run startup. Before moving
 * to the next screen, it may first show a preloaded splash ad in a WebView with a per-second
 * countdown. launchNextActivity asks the ad loader for its view; a loaded ad starts a Timer whose
 * ticks are posted to a Handler that updates the prompt, and the base launchNextActivity runs when
 * the countdown ends. onDestroy cancels the timer and clears the handler so no pending tick
 * reaches the view after the fragment is gone.
 */
package com.teltarix.firetv.common.splash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

import java.util.Timer;
import java.util.TimerTask;

// Splash fragment for TV with a splash ad countdown
@SuppressLint("SetJavaScriptEnabled")
public class FragmentSplashTV extends FragmentBase {

	// count down label and timer
	TextView mPrompt;
	Timer mTimer;
	/**
	 * Created on the thread that constructs the fragment; Timer ticks run on a background thread
	 * and are posted here so view updates happen on the handler's thread.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// mRoot and mPrompt must be set before super.onCreateView, which returns mRoot and, when
		// the app was initialized earlier, can reach launchNextActivity synchronously.
		if(App.useNewMobileLayout(getActivity())) {
			mRoot = inflater.inflate(R.layout.splash_mobile, container, false);
		} else {
			mRoot = inflater.inflate(R.layout.splash_tv_main, container, false);
		}
		mPrompt = (TextView) mRoot.findViewById(R.id.splashAddTextCountdown);

		super.onCreateView(inflater, container, savedInstanceState);

		// The spinner is shown after super returns; launchNextActivity hides it again.
		View pb = mRoot.findViewById(R.id.splashProgressSpinner);
		pb.setVisibility(View.VISIBLE);

		return mRoot;
	}

	// the splash ad's countdown ends with the screen
	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void launchNextActivity() {
		mRoot.findViewById(R.id.splashProgressSpinner).setVisibility(View.GONE);
		// The ad path is skipped when the loader reports NOT_ENABLED or NOT_AVAILABLE. Any other
		// state waits for the loader's callback, and only LOADED shows the ad.
		if (splashAdLoader.getState() == SplashAdLoader.STATE.NOT_ENABLED || splashAdLoader.getState() == SplashAdLoader.STATE.NOT_AVAILABLE) {
			// launch the next view
			super.launchNextActivity();
		} else {
			splashAdLoader.getSplashAdsView(new SplashAdLoader.SplashAdLoaderMonitor() {
				@Override
				public void preloadingDone(SplashAdLoader.STATE status, WebView view) {
					if (status == SplashAdLoader.STATE.LOADED) {
						// start the adview part
						startSplashAd(view);
					} else {
						// launch the next view
						FragmentSplashTV.super.launchNextActivity();
					}
				}
			});

		}
	}

	/**
	 * Reads launch_ad_duration, default 10, as whole seconds. The prompt first shows duration;
	 * each one-second tick increments count and shows duration minus count, and when count reaches
	 * duration the timer stops and the next screen launches. Example: with 3, the prompt shows 3,
	 * 2, 1, and the third tick launches.
	 */
	private void startSplashAd(WebView view) {
		final int duration = Channel.getInstance().getOptionInt("launch_ad_duration", 10);
		mTimer = new Timer();

		mTimer.schedule(new TimerTask() {
			// count is changed only inside the posted Runnable, so all reads and writes happen on
			// the Handler's thread.
			int count = 0;

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (++count < duration) {
							String fmt = getActivity().getResources().getString(R.string.continue_ads);
							mPrompt.setText(String.format(fmt, (duration - count)));
						} else {
							mTimer.cancel();
							FragmentSplashTV.super.launchNextActivity();
						}
					}

				});
			}
		}, 1000, 1000);

		// create the parent layout. this is a linear layout as defined in xml, so we just find it and stuff w view
		LinearLayout parent = (LinearLayout)mRoot.findViewById(R.id.splashAdWebView);
		parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String fmt = getActivity().getResources().getString(R.string.continue_ads);
		mPrompt.setText(String.format(fmt, (duration)));
		mPrompt.setVisibility(View.VISIBLE);
	}
}

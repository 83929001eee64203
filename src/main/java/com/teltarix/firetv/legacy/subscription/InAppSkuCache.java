package com.teltarix.firetv.legacy.subscription;

import android.app.Activity;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.SkuGeneric;

import java.util.List;

/**
 * The application's subscriptions that can be bought: those of the user's country that the user
 * does not hold yet.
 */
public class InAppSkuCache {

	public interface InAppSKUResultMonitor {
		void onResult(List<SkuGeneric> filteredSkus);
	}

	private static InAppSkuCache sInstance;
	private List<SkuGeneric> mSkus;

	public static synchronized InAppSkuCache getInstance() {
		if (sInstance == null) {
			sInstance = new InAppSkuCache();
		}
		return sInstance;
	}

	public void init(Activity activity) {
		mSkus = Channel.getInstance().getApplicationSkus(true, false, true);
	}

	public void getAvailableSkus(Activity activity, InAppSKUResultMonitor monitor) {
		if (mSkus == null) {
			init(activity);
		}
		monitor.onResult(mSkus);
	}
}

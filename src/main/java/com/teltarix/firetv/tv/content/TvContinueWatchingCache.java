package com.teltarix.firetv.tv.content;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;

/**
 * The signed-in user's "continue watching" clips, loaded in the background at start for the TV
 * screen.
 */
public class TvContinueWatchingCache {

	private static TvContinueWatchingCache sInstance;
	private ContentSet mContent;

	public static synchronized TvContinueWatchingCache getInstance() {
		if (sInstance == null) {
			sInstance = new TvContinueWatchingCache();
		}
		return sInstance;
	}

	public void load() {
		Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (OmsObj.isApiSuccess(obj)) {
					mContent = (ContentSet) obj;
				}
			}
		});
	}
}

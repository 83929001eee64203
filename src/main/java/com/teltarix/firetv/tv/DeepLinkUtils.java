package com.teltarix.firetv.tv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.splash.SplashActivity;

/**
 * Deep links to a clip's details: the details URI "content://com.teltarix.firetv/details/video_id/N"
 * or a clip handed over in the intent (or saved state) under MOVIE_CLIP_KEY; and the playback deep
 * link of the TV content screen.
 */
public class DeepLinkUtils {

	public static final String DETAILS_URI = "content://com.teltarix.firetv/details/video_id/";
	public static final String MOVIE_CLIP_KEY = "com.teltarix.firetv.MovieClip";

	/**
	 * The video id of a details URI, -1 when the intent has none (or it is not a number).
	 */
	public static int checkForDeepLinkedDetailsVideoId(Intent intent) {
		String data = intent != null ? intent.getDataString() : null;
		if (data != null && data.startsWith(DETAILS_URI)) {
			try {
				return Integer.parseInt(data.substring(DETAILS_URI.length()));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * The clip of the saved state, else of the intent; null when neither holds one.
	 */
	public static MovieClip checkForDeepLinkedVideo(Intent intent, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(MOVIE_CLIP_KEY)) {
			return savedInstanceState.getParcelable(MOVIE_CLIP_KEY);
		}
		return intent != null ? (MovieClip) intent.getParcelableExtra(MOVIE_CLIP_KEY) : null;
	}

	/**
	 * Starts the app again from the splash, which then opens the clip's details.
	 */
	public static void restartAndDeepLink(Activity activity, int videoId) {
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(DETAILS_URI + videoId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Handles the deep link of the intent on the TV content screen or a phone screen: plays the
	 * playlist of a playback deep link (App.startVideo, TV), or shows the details of a deep-linked
	 * clip. Returns true when the intent holds a deep link, whose details then show (at once for a
	 * handed-over clip, after the look-up for a details URI). A clip that cannot be found shows the
	 * deep-link error, then the TV home screen.
	 */
	public static boolean handleDeepLink(final Activity activity, Intent intent) {
		if (activity instanceof TVContentActivity && intent.getBooleanExtra(TVContentActivity.DEEP_LINK_VIDEO_PLAYBACK_ACTION, false)
				&& App.getPlaylist() != null) {
			((TVContentActivity) activity).startVideo(App.getPlaylist().getCurrentClip(), false, false);
			return true;
		}
		MovieClip clip = checkForDeepLinkedVideo(intent, null);
		if (clip != null) {
			showDetails(activity, clip);
			return true;
		}
		int videoId = checkForDeepLinkedDetailsVideoId(intent);
		if (videoId == -1) {
			return false;
		}
		Channel.getInstance().findMovie(videoId, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (activity.isDestroyed()) {
					return;
				}
				if (OmsObj.isApiSuccess(obj)) {
					showDetails(activity, (MovieClip) obj);
				} else {
					ErrorUtils.displayError(activity, null, activity.getString(R.string.deep_link_error), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContentSet categories = Channel.getInstance().getCategorySet(true);
							if (activity instanceof TVContentActivity && categories.count() > 0) {
								((TVContentActivity) activity).getMenu().init(categories, true);
								((TVContentActivity) activity).categorySelected((Category) categories.item(0));
							}
						}
					});
				}
			}
		});
		return true;
	}

	private static void showDetails(Activity activity, MovieClip clip) {
		if (activity instanceof TVContentActivity) {
			((TVContentActivity) activity).showDetails(clip, false);
		} else if (activity instanceof AbstractMobileActivity) {
			((AbstractMobileActivity) activity).showDetails(clip);
		}
	}
}

/*
 * Publishes the playing clip to the system as a media session. The activity builds the session in
 * onCreate, feeds clips through setMetadata, and releases it in onStop; setMetadata does nothing
 * before onCreate or after onStop.
 */
package com.teltarix.firetv.gtv;

import android.app.Activity;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.cisco.infinitevideo.api.MovieClip;

/**
 * The "now playing" card of Android TV: a media session that carries the playing clip's title,
 * description and artwork while the player is up.
 */
public class NowPlayManager {

	private final Activity mActivity;
	private MediaSession mSession;

	public NowPlayManager(Activity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		mSession = new MediaSession(mActivity, NowPlayManager.class.getSimpleName());
		mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
		// The state is fixed at playing from position 0 at normal speed, and nothing here changes
		// it later.
		mSession.setPlaybackState(new PlaybackState.Builder()
				.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE)
				.setState(PlaybackState.STATE_PLAYING, 0, 1f)
				.build());
		mSession.setActive(true);
	}

	public void setMetadata(MovieClip clip) {
		if (mSession == null || clip == null) {
			return;
		}
		// The duration key takes milliseconds, so getDuration is scaled as a long: 90 gives 90000.
		mSession.setMetadata(new MediaMetadata.Builder()
				.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, clip.getTitle())
				.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, clip.getDescription())
				.putString(MediaMetadata.METADATA_KEY_ART_URI, clip.getThumbnailUrl())
				.putLong(MediaMetadata.METADATA_KEY_DURATION, clip.getDuration() * 1000L)
				.build());
	}

	public void onStop() {
		if (mSession != null) {
			mSession.setActive(false);
			mSession.release();
			// Cleared so that a second onStop does nothing.
			mSession = null;
		}
	}
}

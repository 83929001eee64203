package com.teltarix.firetv.tv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.TvIntent;

import java.util.HashSet;
import java.util.Set;

/**
 * The TV screen's player: plays a clip full screen or scaled into a rectangle of the screen
 * (a spotlight's preview), through MediaControllerTV. Each change of scale is broadcast
 * (TvIntent.NOTIFY_VIDEO_SCALE_CHANGED).
 */
public class TVVideoWidget extends FrameLayout {

	public enum SCALED_VIDEO_STATE {
		FULL_SCREEN,
		SCALED_VIDEO
	}

	private SCALED_VIDEO_STATE mState = SCALED_VIDEO_STATE.SCALED_VIDEO;
	private boolean mAllowScaledVideo = true;
	private boolean mSpotlightOverlay = false;
	private Rect mScaledRect;
	private MediaControllerTV mController;
	private MovieClip mClip;
	private final Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<>();

	public TVVideoWidget(Context context) {
		super(context);
		init();
	}

	public TVVideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TVVideoWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.player_root, this, true);
		setPlayerVisibiity(false, false);
	}

	/**
	 * Plays the clip (as a playlist of its own) in the given state; resume starts from the clip's
	 * last position.
	 */
	public void startVideo(MovieClip clip, SCALED_VIDEO_STATE state, boolean resume) {
		stop();
		mClip = clip;
		Playlist playlist = clip.isLivePlayList() ? new LivePlaylist(clip) : new Playlist(clip);
		playlist.setCurrentClipIsResumable(resume);
		App.setPlaylist(playlist);
		if (state == SCALED_VIDEO_STATE.FULL_SCREEN) {
			goFullScreen(false);
		} else {
			goToScaledVideo(false);
		}
		mController = new MediaControllerTV((Activity) getContext(), this, this);
		for (IPlayerFactory.PlayerCallback listener : mListeners) {
			mController.addMonitor(listener);
		}
		mController.start();
	}

	public void stop() {
		if (mController != null) {
			mController.onStop();
			mController.onDestroyView();
			mController = null;
		}
		mClip = null;
		setPlayerVisibiity(false, false);
	}

	public void pause() {
		if (mController != null) {
			mController.onPause();
		}
	}

	public void resume() {
		if (mController != null) {
			mController.onResume();
		}
	}

	public MovieClip getCurrentPlaybackClip() {
		return mClip;
	}

	public MediaControllerTV.PLAY_BACK_STATE getPlaybackState() {
		return mController != null ? mController.getPlaybackState() : MediaControllerTV.PLAY_BACK_STATE.IDLE;
	}

	public SCALED_VIDEO_STATE getScaledVideoState() {
		return mState;
	}

	public void setAllowScaledVideo(boolean allow) {
		mAllowScaledVideo = allow;
	}

	public void setScaledRectangle(Rect rect) {
		mScaledRect = rect;
		if (mState == SCALED_VIDEO_STATE.SCALED_VIDEO) {
			applyLayout();
		}
	}

	public void goFullScreen(boolean animate) {
		setState(SCALED_VIDEO_STATE.FULL_SCREEN);
	}

	/**
	 * Back to the scaled rectangle; where scaled video is not allowed the player hides.
	 */
	public void goToScaledVideo(boolean animate) {
		setState(SCALED_VIDEO_STATE.SCALED_VIDEO);
	}

	private void setState(SCALED_VIDEO_STATE state) {
		boolean changed = state != mState;
		mState = state;
		applyLayout();
		if (changed) {
			TvIntent.sendVideoScaleChanged(getContext(), state);
		}
	}

	private void applyLayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (!(params instanceof MarginLayoutParams)) {
			return;
		}
		MarginLayoutParams lp = (MarginLayoutParams) params;
		if (mState == SCALED_VIDEO_STATE.SCALED_VIDEO && mScaledRect != null) {
			lp.width = mScaledRect.width();
			lp.height = mScaledRect.height();
			lp.setMargins(mScaledRect.left, mScaledRect.top, 0, 0);
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			lp.setMargins(0, 0, 0, 0);
		}
		setLayoutParams(lp);
		setVisibility(mState == SCALED_VIDEO_STATE.FULL_SCREEN || (mAllowScaledVideo && mScaledRect != null) ? VISIBLE : INVISIBLE);
		updateScaledVideoCatpionSize();
	}

	public void setPlayerVisibiity(boolean visible, boolean animate) {
		findViewById(R.id.playerHolder).setAlpha(visible ? 1 : 0);
	}

	/**
	 * Captions shrink with the scaled video.
	 */
	public void updateScaledVideoCatpionSize() {
		TextView caption = (TextView) findViewById(R.id.subtitleRender);
		caption.setTextSize(mState == SCALED_VIDEO_STATE.FULL_SCREEN ? 20 : 12);
	}

	public void enableSpotlightOverlay() {
		mSpotlightOverlay = true;
	}

	public void disableSpotlightOverlay() {
		mSpotlightOverlay = false;
	}

	public void addListener(IPlayerFactory.PlayerCallback listener) {
		mListeners.add(listener);
		if (mController != null) {
			mController.addMonitor(listener);
		}
	}

	public void removeListener(IPlayerFactory.PlayerCallback listener) {
		mListeners.remove(listener);
		if (mController != null) {
			mController.removeMonitor(listener);
		}
	}
}

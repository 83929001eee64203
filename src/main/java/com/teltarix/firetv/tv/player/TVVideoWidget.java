/*
 * Wraps the player layout in a FrameLayout whose margin layout params place it either over the
 * whole parent or inside mScaledRect. startVideo halts any earlier playback, builds the Playlist
 * and publishes it through App, applies the requested state, and creates a MediaControllerTV that
 * gets every registered listener before it starts. setState is the one place the state changes: it
 * redoes the layout, takes focus only in full screen, and broadcasts only real changes. In full
 * screen, dispatchKeyEvent and focusSearch keep keys and focus inside the widget, and the control
 * overlay is created on demand and removed after CONTROLS_TIMEOUT_MS without keys.
 */
package com.teltarix.firetv.tv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.content.spotlights.TvSpotlightVideoOverlayWidget;
import com.teltarix.firetv.tv.player.overlay.TVVideoAbstractControlWidget;

import java.util.HashSet;
import java.util.Set;

/**
 * The TV screen's player: plays a clip full screen or scaled into a rectangle of the screen
 * (a spotlight's preview, the up next window), through MediaControllerTV. Each change of scale is
 * broadcast (TvIntent.NOTIFY_VIDEO_SCALE_CHANGED). Full screen, it takes the keys: Back leaves
 * full screen (back to the scaled window where scaled video is allowed, else playback stops),
 * Play/Pause toggles, other keys show the controls.
 */
public class TVVideoWidget extends FrameLayout {

	private static final int CONTROLS_TIMEOUT_MS = 5000;

	public enum SCALED_VIDEO_STATE {
		FULL_SCREEN,
		SCALED_VIDEO
	}

	/**
	 * The widget starts scaled, so the first goFullScreen counts as a change and is broadcast.
	 */
	private SCALED_VIDEO_STATE mState = SCALED_VIDEO_STATE.SCALED_VIDEO;
	private boolean mAllowScaledVideo = true;
	/**
	 * Until a rectangle is set, the scaled state is laid out at full size.
	 */
	private Rect mScaledRect;
	private MediaControllerTV mController;
	private MovieClip mClip;
	/** Whether the clip has played full screen: only then does its stop keep its position. */
	private boolean mPlayedFullScreen;
	private TvSpotlightVideoOverlayWidget mSpotlightOverlay;
	private TVVideoAbstractControlWidget mControls;
	/**
	 * Listeners are kept here so that each new controller made by startVideo gets them too; the
	 * Set ignores duplicates.
	 */
	private final Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<>();

	private final Runnable mHideControls = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	public TVVideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.player_root, this, true);
		// Alpha 0 hides the player holder while it still takes part in layout.
		setPlayerVisibiity(false, false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The overlay may be missing from the layout, so every use of it checks for null.
		mSpotlightOverlay = (TvSpotlightVideoOverlayWidget) findViewById(R.id.tv_spotlight_video_overlay);
	}

	/**
	 * Plays the clip in the given state: a live playlist, the episodes of a series or playlist,
	 * else the clip alone; resume starts from the clip's last position.
	 */
	public void startVideo(MovieClip clip, SCALED_VIDEO_STATE state, boolean resume) {
		// Halting first stops the old clip under its own full-screen flag and resets that flag, so
		// the new clip starts as not yet played full screen.
		halt();
		mClip = clip;
		// A clip with a non-empty set playlist plays that set from index 0.
		Playlist playlist = clip.isLivePlayList() ? new LivePlaylist(clip)
				: clip.getSetPlaylist().count() > 0 ? new Playlist(clip.getSetPlaylist(), 0) : new Playlist(clip);
		playlist.setCurrentClipIsResumable(resume);
		App.setPlaylist(playlist);
		if (mSpotlightOverlay != null) {
			mSpotlightOverlay.setTitle(clip.getTitle());
		}
		// The state is set before the controller exists, so a full-screen start already counts as
		// played full screen for the later stop.
		setState(state);
		mController = new MediaControllerTV((Activity) getContext(), this, this);
		for (IPlayerFactory.PlayerCallback listener : mListeners) {
			mController.addMonitor(listener);
		}
		mController.start();
	}

	/**
	 * Stops the playback; a full-screen video gives the screen back.
	 */
	public void stop() {
		halt();
		// Only full screen is left here. A scaled window keeps its place, with the player hidden
		// by halt.
		if (mState == SCALED_VIDEO_STATE.FULL_SCREEN) {
			goToScaledVideo(false);
		}
	}

	private void halt() {
		hideControls();
		if (mController != null) {
			// RECORD_LAST_POSITION is a shared static flag. It is set to this clip's full-screen
			// flag only around onStop and then restored, so a clip seen only scaled does not save
			// its position.
			boolean record = MediaPlayerManager.RECORD_LAST_POSITION;
			MediaPlayerManager.RECORD_LAST_POSITION = mPlayedFullScreen;
			mController.onStop();
			MediaPlayerManager.RECORD_LAST_POSITION = record;
			mController.onDestroyView();
			mController = null;
		}
		// With mClip null, updateSpotlightOverlay hands the overlay FULL_SCREEN whatever the
		// state.
		mClip = null;
		mPlayedFullScreen = false;
		setPlayerVisibiity(false, false);
		updateSpotlightOverlay();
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
		// IDLE before any start and after halt.
		return mController != null ? mController.getPlaybackState() : MediaControllerTV.PLAY_BACK_STATE.IDLE;
	}

	public SCALED_VIDEO_STATE getScaledVideoState() {
		return mState;
	}

	/**
	 * Whether leaving full screen keeps the video playing in the scaled window.
	 */
	public void setAllowScaledVideo(boolean allow) {
		mAllowScaledVideo = allow;
	}

	public void setScaledRectangle(Rect rect) {
		mScaledRect = rect;
		// In full screen the rectangle is only stored; it takes effect on the next return to the
		// scaled state.
		if (mState == SCALED_VIDEO_STATE.SCALED_VIDEO) {
			applyLayout();
		}
	}

	public void goFullScreen(boolean animate) {
		setState(SCALED_VIDEO_STATE.FULL_SCREEN);
	}

	public void goToScaledVideo(boolean animate) {
		setState(SCALED_VIDEO_STATE.SCALED_VIDEO);
	}

	private void setState(SCALED_VIDEO_STATE state) {
		boolean changed = state != mState;
		mState = state;
		// Once true, the flag stays true until halt, even after a return to the scaled window.
		mPlayedFullScreen |= state == SCALED_VIDEO_STATE.FULL_SCREEN;
		applyLayout();
		// The widget can take focus only in full screen, so the scaled window does not take focus
		// from the screen around it.
		setFocusable(state == SCALED_VIDEO_STATE.FULL_SCREEN);
		if (state == SCALED_VIDEO_STATE.FULL_SCREEN) {
			requestFocus();
		} else {
			hideControls();
		}
		updateSpotlightOverlay();
		// Calling again with the same state redoes the layout but broadcasts nothing.
		if (changed) {
			TvIntent.sendVideoScaleChanged(getContext(), state);
		}
	}

	private void applyLayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// When the params are not margin params, neither the size nor the caption size is changed.
		if (!(params instanceof MarginLayoutParams)) {
			return;
		}
		MarginLayoutParams lp = (MarginLayoutParams) params;
		if (mState == SCALED_VIDEO_STATE.SCALED_VIDEO && mScaledRect != null) {
			lp.width = mScaledRect.width();
			lp.height = mScaledRect.height();
			// A rectangle of (100, 50, 740, 410) gives a 640 by 360 window whose top-left corner
			// is at 100, 50.
			lp.setMargins(mScaledRect.left, mScaledRect.top, 0, 0);
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			lp.setMargins(0, 0, 0, 0);
		}
		setLayoutParams(lp);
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
		// Captions are 20 sp in full screen and 12 sp in the scaled window.
		caption.setTextSize(mState == SCALED_VIDEO_STATE.FULL_SCREEN ? 20 : 12);
	}

	public void enableSpotlightOverlay() {
		if (mSpotlightOverlay != null) {
			mSpotlightOverlay.enable();
			updateSpotlightOverlay();
		}
	}

	public void disableSpotlightOverlay() {
		if (mSpotlightOverlay != null) {
			mSpotlightOverlay.disable();
			updateSpotlightOverlay();
		}
	}

	/**
	 * The spotlight's title shows over a scaled video that plays.
	 */
	private void updateSpotlightOverlay() {
		if (mSpotlightOverlay != null) {
			mSpotlightOverlay.setScaleState(mClip != null ? mState : SCALED_VIDEO_STATE.FULL_SCREEN);
		}
	}

	public void addListener(IPlayerFactory.PlayerCallback listener) {
		mListeners.add(listener);
		// A listener added during playback also joins the current controller.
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

	/**
	 * The controls of the playing clip (the mini guide for a live channel), hidden again after a
	 * few seconds without a key.
	 */
	private void showControls() {
		// Nothing is shown without a player manager on the controller and a published playlist.
		if (mController == null || mController.getPlayerManager() == null || App.getPlaylist() == null) {
			return;
		}
		if (mControls == null) {
			// The overlay is created on the first show and dropped by hideControls, so each show
			// after a hide builds a new one.
			mControls = TVVideoAbstractControlWidget.newInstance(getContext(), App.getPlaylist());
			addView(mControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mControls.enable(true, true, mController, App.getPlaylist(), null);
		if (!mControls.hasFocus()) {
			mControls.requestFocus();
		}
		// Each show restarts the hide timer.
		removeCallbacks(mHideControls);
		postDelayed(mHideControls, CONTROLS_TIMEOUT_MS);
	}

	private void hideControls() {
		removeCallbacks(mHideControls);
		if (mControls != null) {
			mControls.enable(false, false, null, null, null);
			removeView(mControls);
			mControls = null;
			// The widget takes focus back from the removed controls, so full-screen keys keep
			// arriving here.
			if (mState == SCALED_VIDEO_STATE.FULL_SCREEN) {
				requestFocus();
			}
		}
	}

	private void leaveFullScreen() {
		if (mAllowScaledVideo) {
			goToScaledVideo(true);
		} else {
			stop();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In the scaled state keys go through the normal dispatch.
		if (mState != SCALED_VIDEO_STATE.FULL_SCREEN) {
			return super.dispatchKeyEvent(event);
		}
		int key = event.getKeyCode();
		boolean controlsShown = mControls != null && mControls.isEnabledControl();
		// Back and the media keys are consumed on both down and up but act only on up, so one
		// press acts once.
		if (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| key == KeyEvent.KEYCODE_MEDIA_PLAY || key == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (key != KeyEvent.KEYCODE_BACK) {
					togglePlayback();
					showControls();
				} else if (controlsShown) {
					hideControls();
				} else {
					leaveFullScreen();
				}
			}
			return true;
		}
		// While the controls are shown, other keys reach them and push the hide timer back to the
		// full timeout.
		if (controlsShown) {
			removeCallbacks(mHideControls);
			postDelayed(mHideControls, CONTROLS_TIMEOUT_MS);
			return super.dispatchKeyEvent(event);
		}
		// While the controls are hidden, any other key only brings them up and is consumed, so
		// that first press does not reach them.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			showControls();
		}
		return true;
	}

	private void togglePlayback() {
		IPlayerFactory.IPlayer player = mController != null && mController.getPlayerManager() != null
				? mController.getPlayerManager().getPlayer() : null;
		// Without a player the toggle does nothing.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.play();
			}
		}
	}

	/**
	 * Full screen, the focus stays among the player's own views.
	 */
	@Override
	public View focusSearch(View focused, int direction) {
		if (mState == SCALED_VIDEO_STATE.FULL_SCREEN) {
			// FocusFinder searches only inside this widget. At an edge the focused view keeps
			// focus instead of passing it to the screen behind.
			View next = FocusFinder.getInstance().findNextFocus(this, focused, direction);
			return next != null ? next : focused;
		}
		return super.focusSearch(focused, direction);
	}
}

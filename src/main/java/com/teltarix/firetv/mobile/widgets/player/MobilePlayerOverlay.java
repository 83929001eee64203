/*
 * Drives the phone's playback controls. A one-second tick, posted while the overlay is attached,
 * refreshes the seek bar and time labels from the current player, and the playback callbacks
 * update the play/pause label. The views are looked up in onFinishInflate, so the overlay must be
 * inflated from a layout containing those ids. The player is fetched fresh each time through the
 * controller and its player manager; a null at either step turns the action into a no-op.
 */
package com.teltarix.firetv.mobile.widgets.player;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.teltarix.firetv.R;

/**
 * The phone player's controls over the video: the toolbar and a bar with play/pause, the position
 * and a seek bar. A tap on the video shows or hides them.
 */
public class MobilePlayerOverlay extends AbstractPlayerOverlay {

	/**
	 * The refresh period in milliseconds.
	 */
	private static final int TICK_MS = 1000;

	private Button mPlayPause;
	private SeekBar mSeek;
	private TextView mPosition;
	private TextView mDuration;
	private View mControls;

	/**
	 * The runnable reposts itself after every run. onAttachedToWindow starts the chain and
	 * onDetachedFromWindow removes it; without that removal it would keep reposting.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			postDelayed(this, TICK_MS);
		}
	};

	public MobilePlayerOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar follows the controls; when the toolbar is null, only the controls
				// toggle.
				int visibility = mControls.getVisibility() == VISIBLE ? GONE : VISIBLE;
				mControls.setVisibility(visibility);
				if (toolbar != null) {
					toolbar.setVisibility(visibility);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mControls = findViewById(R.id.mobile_player_controls);
		mPlayPause = (Button) findViewById(R.id.mobile_player_play_pause);
		mSeek = (SeekBar) findViewById(R.id.mobile_player_seek);
		mPosition = (TextView) findViewById(R.id.mobile_player_position);
		mDuration = (TextView) findViewById(R.id.mobile_player_duration);
		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IPlayerFactory.IPlayer player = player();
				if (player == null) {
					return;
				}
				// The toggle follows the player's actual state, not the button's label.
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.play();
				}
			}
		});
		mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The seek happens once, on release, so dragging does not seek repeatedly. The value
			// is in milliseconds because updateProgress sets the bar's max to the duration.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				IPlayerFactory.IPlayer player = player();
				if (player != null) {
					player.seekTo(seekBar.getProgress());
				}
			}
		});
	}

	/**
	 * The player of the clip now playing: the controller makes one for each clip.
	 */
	private IPlayerFactory.IPlayer player() {
		// Nothing is cached here, so when the controller creates a player for a new clip, the next
		// call picks it up.
		MediaPlayerManager manager = controller != null ? controller.getPlayerManager() : null;
		return manager != null ? manager.getPlayer() : null;
	}

	private void updateProgress() {
		IPlayerFactory.IPlayer player = player();
		if (player == null) {
			return;
		}
		// Negative values are clamped to 0, which keeps the bar's max and the labels non-negative.
		// For example, a position of 95500 ms becomes 95 s and is shown as "01:35".
		int duration = Math.max(player.getDuration(), 0);
		int position = Math.max(player.getCurrentPosition(), 0);
		// The max is set before the progress so the new position is not clamped against the old
		// max.
		mSeek.setMax(duration);
		mSeek.setProgress(position);
		mPosition.setText(DateUtils.formatElapsedTime(position / 1000));
		mDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
	}

	/**
	 * The progress is refreshed at once rather than waiting for the next tick.
	 */
	private void showPlaying(boolean playing) {
		mPlayPause.setText(playing ? R.string.mobile_player_pause : R.string.mobile_player_play);
		updateProgress();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(mTick);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	/**
	 * Play and resume show the pause label; pause, stop and completion show the play label.
	 */
	@Override public void onPlay() { showPlaying(true); }

	@Override public void onResume() { showPlaying(true); }

	@Override public void onPause() { showPlaying(false); }

	@Override public void onStop(int withOffsetMs) { showPlaying(false); }

	@Override public void onCompleted() { showPlaying(false); }

	/**
	 * Loading and seeking refresh only the progress, not the label.
	 */
	@Override public void onLoad() { updateProgress(); }

	@Override public void onSeek(int fromPosMs, int toPosMs) { updateProgress(); }

	/**
	 * Buffering, errors, text, next-clip requests and bitrate reports do not change the overlay.
	 */
	@Override public void onBufferingStart() {}

	@Override public void onBufferingEnd() {}

	@Override public void onError(int errorCode, int errorTypeID, String errorMsg) {}

	@Override public void onText(String text, boolean shouldAck) {}

	@Override public void playNext(boolean automatic) {}

	@Override public void onSendBitrateInfo(int bitRateKbps) {}
}

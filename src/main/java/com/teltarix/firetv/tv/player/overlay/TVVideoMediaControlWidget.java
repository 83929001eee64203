/*
 * Adds a translucent bottom bar to the base control widget in init and keeps it current through
 * update, which reads the title, position, duration, play state and caption availability from the
 * controller's player. Each successful update posts refresh one second later, and refresh posts
 * itself again only while update succeeds. The loop ends once the base update fails or the control
 * is no longer enabled.
 */
package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;
import com.teltarix.firetv.mobile.UIUtils;

/**
 * The player overlay for a clip: its title, play/pause, the captions choice (when the clip has
 * captions), and its progress, refreshed each second while shown.
 */
public class TVVideoMediaControlWidget extends TVVideoAbstractControlWidget {

	private TextView title;
	private TextView time;
	private ProgressBar progress;
	private Button playPause;
	protected Button captions;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (update(controller)) {
				postDelayed(this, 1000);
			}
		}
	};

	public TVVideoMediaControlWidget(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(0xCC000000);
		int pad = UIUtils.dp(24);
		bar.setPadding(pad, pad / 2, pad, pad / 2);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		bar.addView(title);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.addView(progress, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		playPause = new Button(context);
		playPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The play/pause button uses the controller set by the last update and refreshes
				// its label at once through update, without waiting for the next tick.
				IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.play();
				}
				update(controller);
			}
		});
		row.addView(playPause);
		captions = new Button(context);
		captions.setText(R.string.track_selection_dialog_caption_title);
		captions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showClosedCaptionOptions();
			}
		});
		row.addView(captions);
		time = new TextView(context);
		time.setTextColor(Color.WHITE);
		time.setPadding(pad, 0, 0, 0);
		row.addView(time);
		bar.addView(row);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	@Override
	public boolean update(MediaController controller) {
		// Any pending refresh is removed first, so a direct call such as the one from play/pause
		// never leaves two loops running.
		removeCallbacks(refresh);
		if (!super.update(controller) || !isEnabledControl()) {
			return false;
		}
		IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
		title.setText(getPlaylist().getCurrentClip().getTitle());
		// Negative player times are clamped to 0, and milliseconds become whole seconds.
		int duration = Math.max(player.getDuration(), 0) / 1000;
		int position = Math.max(player.getCurrentPosition(), 0) / 1000;
		// A max of at least 1 keeps the bar valid while the duration is still 0.
		progress.setMax(Math.max(duration, 1));
		progress.setProgress(position);
		time.setText(clock(position) + " / " + clock(duration));
		playPause.setText(player.isPlaying() ? R.string.player_pause : R.string.detail_play);
		captions.setVisibility(controller.getPlayerManager().getSubtitleController() != null
				&& controller.getPlayerManager().getSubtitleController().isClosedCaptionAvaliable() ? VISIBLE : GONE);
		postDelayed(refresh, 1000);
		return true;
	}

	private static String clock(int seconds) {
		// Hours are not capped; 3725 seconds shows as 1:02:05.
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}

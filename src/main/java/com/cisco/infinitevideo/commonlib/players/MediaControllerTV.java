/*
 * Builds a control bar inside the holder view and drives it from a tick that reruns every second.
 * The tick refreshes the play/pause label, the progress and the time from the player handed to
 * startTickle, and hides the holder once the deadline set by showMediaController has passed while
 * playing. exit stops the tick and removes the bar. The captions button works through the
 * SubtitleController given to setExternalCC and the caption choice saved in
 * MobileClosedCaptionSettings.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;

import java.util.Locale;

/**
 * The transport controls of the TV player in R.id.playerControlHolder: previous, play/pause, next,
 * captions, the progress and the time. Shown, they hide again after a few seconds of playing.
 * Previous and next go to the callback's playNext (false and true).
 */
public class MediaControllerTV {

    static final int HIDE_AFTER_MS = 5000;
    private static final int TICK_MS = 1000;

    private final ViewGroup holder;
    private final IPlayerFactory.PlayerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout bar;
    private final Button previous;
    private final Button playPause;
    private final Button next;
    private final Button captions;
    private final ProgressBar progress;
    private final TextView time;
    private IPlayerFactory.IPlayer player;
    private SubtitleController subtitles;
    /**
     * Wall-clock deadline in ms for auto-hide. It is moved forward on each show.
     */
    private long hideAt = 0;

    /**
     * The tick reposts itself until exit. It hides the holder only while playing, so a paused
     * player keeps its controls on screen.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            // For example, shown at t while playing, the bar is hidden at the first tick at or
            // after t + 5000, which is up to a second later.
            if (isShowing() && player != null && player.isPlaying() && System.currentTimeMillis() >= hideAt)
                holder.setVisibility(View.GONE);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public MediaControllerTV(View root, IPlayerFactory.PlayerCallback callback) {
        this.callback = callback;
        holder = root.findViewById(R.id.playerControlHolder);
        Context context = root.getContext();
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0xCC000000);
        previous = button(context, "Previous");
        playPause = button(context, "Pause");
        next = button(context, "Next");
        captions = button(context, "CC");
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A weight of 1 with a width of 0 lets the progress bar take the width the buttons leave.
        bar.addView(progress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        time = new TextView(context);
        time.setTextColor(0xFFFFFFFF);
        bar.addView(time);
        // The captions button stays hidden until setExternalCC finds captions.
        captions.setVisibility(View.GONE);
        holder.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(v -> this.callback.playNext(false));
        next.setOnClickListener(v -> this.callback.playNext(true));
        playPause.setOnClickListener(v -> {
            if (player == null)
                return;
            if (player.isPlaying())
                player.pause();
            else
                player.play();
            // A press also pushes the hide deadline forward.
            showMediaController(true);
        });
        captions.setOnClickListener(v -> toggleCaptions());
    }

    private Button button(Context context, String label) {
        Button button = new Button(context);
        button.setText(label);
        bar.addView(button);
        return button;
    }

    /** Previous and next are offered as far as the playlist lets the viewer skip. */
    public void init(Playlist playlist) {
        // canSkip gates both buttons; each then also needs a video on its side.
        boolean skip = playlist != null && playlist.canSkip();
        previous.setVisibility(skip && playlist.hasPreviousVideo() ? View.VISIBLE : View.GONE);
        next.setVisibility(skip && playlist.hasNextVideo() ? View.VISIBLE : View.GONE);
    }

    public void startTickle(IPlayerFactory.IPlayer player) {
        this.player = player;
        // The tick is removed before posting, so repeated calls never leave two ticks running.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void showMediaController(boolean show) {
        holder.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            hideAt = System.currentTimeMillis() + HIDE_AFTER_MS;
            holder.bringToFront();
            update();
        }
    }

    boolean isShowing() {
        return holder.getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the caption controller: the captions button is offered when the clip has captions,
     * and the saved caption choice is applied.
     */
    public void setExternalCC(SubtitleController controller) {
        subtitles = controller;
        // Without a controller or captions, the button is not changed and the saved choice is not
        // applied.
        if (controller == null || !controller.isClosedCaptionAvaliable())
            return;
        captions.setVisibility(View.VISIBLE);
        MobileClosedCaptionSettings settings = new MobileClosedCaptionSettings();
        settings.init(holder.getContext());
        controller.setCloseCaptionSettings(settings, holder.getContext());
        controller.enableCC(settings.getStatus() == ClosedCaptionSettings.STATUS.ENABLED);
    }

    /** Turns captions on or off and keeps the choice. */
    private void toggleCaptions() {
        MobileClosedCaptionSettings settings = new MobileClosedCaptionSettings();
        settings.init(holder.getContext());
        // The toggle flips the saved status rather than the controller's current state.
        boolean enable = settings.getStatus() != ClosedCaptionSettings.STATUS.ENABLED;
        LanguageTrack track = settings.getCaptionTrack();
        // When enabling, a saved track the clip lacks falls back to the first language. For
        // example, a saved "fr" with languages [en, de] gives en. Matching uses
        // LanguageTrack.equals, which compares both language and id.
        if (enable && (track == null || !subtitles.getLanguages().contains(track)) && !subtitles.getLanguages().isEmpty())
            track = subtitles.getLanguages().get(0);
        settings.setStatus(enable ? ClosedCaptionSettings.STATUS.ENABLED : ClosedCaptionSettings.STATUS.DISABLED, track);
        subtitles.enableCC(enable);
        subtitles.setCloseCaptionSettings(settings, holder.getContext());
    }

    private void update() {
        if (player == null)
            return;
        playPause.setText(player.isPlaying() ? "Pause" : "Play");
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // The max is at least 1, so a duration of 0 leaves the bar empty and the time shows only
        // the position.
        progress.setMax(Math.max(duration, 1));
        progress.setProgress(duration > 0 ? position : 0);
        time.setText(duration > 0 ? clock(position) + " / " + clock(duration) : clock(position));
    }

    /**
     * For example, 3725000 ms gives s = 3725, which formats as "1:02:05".
     */
    static String clock(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public void exit() {
        // The holder's visibility is left as it was; only the tick and the bar are removed.
        handler.removeCallbacks(tick);
        holder.removeView(bar);
        player = null;
    }
}

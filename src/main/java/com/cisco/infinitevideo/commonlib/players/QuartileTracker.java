package com.cisco.infinitevideo.commonlib.players;

import android.os.Handler;
import android.os.Looper;

import com.cisco.infinitevideo.api.MovieClip;

/**
 * Posts the 25, 50 and 75 % viewing marks of a clip once each, checking the position every
 * second while started. Live clips and clips of unknown duration have no marks.
 */
public class QuartileTracker {

    private static final int CHECK_MS = 1000;

    private final IPlayerFactory.IPlayer player;
    private final MovieClip clip;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Marks already posted: 1, 2 or 3 after 25, 50 or 75 %. */
    private int posted = 0;
    private boolean running = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration();
            if (duration > 0 && !player.isLive()) {
                int quarter = (int) (4L * player.getCurrentPosition() / duration);
                while (posted < Math.min(quarter, 3)) {
                    posted++;
                    clip.postPlayTrackQuartile(posted * 25);
                }
            }
            if (running && posted < 3)
                handler.postDelayed(this, CHECK_MS);
        }
    };

    public QuartileTracker(IPlayerFactory.IPlayer player, MovieClip clip) {
        this.player = player;
        this.clip = clip;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(check);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(check);
    }
}

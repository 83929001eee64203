package com.cisco.infinitevideo.commonlib.players;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;

/**
 * Checks the viewer's right to the clip while it plays: every minute of playing it asks the back
 * end for the clip's stream details again. When the right is gone, the callback gets
 * onError(-70000, ERROR_INTERNAL_EXTRA_HEARTBEAT_REVOKED) with the back end's message, and the
 * checks end. A failed request is tried again at the next beat.
 */
public class HeartbeatController {

    private static final String TAG = "1msplayer";
    static final int HEARTBEAT_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPlayerFactory.PlayerCallback callback;
    private MovieClip clip;
    private boolean paused = false;
    private boolean running = false;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            if (!paused && !clip.isLive())
                check();
            handler.postDelayed(this, HEARTBEAT_MS);
        }
    };

    public HeartbeatController() {
    }

    public void startTickle(IPlayerFactory.IPlayer player, IPlayerFactory.PlayerCallback callback, MovieClip clip) {
        this.callback = callback;
        this.clip = clip;
        paused = false;
        if (!running) {
            running = true;
            handler.postDelayed(beat, HEARTBEAT_MS);
        }
    }

    public void pause(boolean pause) {
        paused = pause;
    }

    public void exit() {
        running = false;
        handler.removeCallbacks(beat);
    }

    private void check() {
        clip.loadStreamUrl(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception e) {
                if (!running || !OmsObj.isApiSuccess(obj))
                    return;
                MovieClip.MovieDetail detail = clip.getMovieDetail();
                if (detail.isValid() != 0) {
                    Log.d(TAG, "heartbeat: right to the clip revoked (" + detail.isValid() + ")");
                    exit();
                    callback.onError(MediaPlayerManager.ERROR_INTERNAL_WHAT,
                            MediaPlayerManager.ERROR_INTERNAL_EXTRA_HEARTBEAT_REVOKED, detail.getError());
                }
            }
        });
    }
}

/*
 * Stand-in for the Google Cast remote media client (a cast device, not served here). The stand-in
 * device "plays": a load buffers for half a second and then plays from the given position, the
 * position advances with the clock while playing, and a buffered stream ends at its duration
 * (idle, finished). Every change is reported to the listeners on the main looper.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates a player locally where the real client sends each request to a receiver device: the
 * control methods return nothing instead of a pending result, and status changes come only from
 * timers on the main looper.
 */
public class RemoteMediaClient {

    /**
     * This interface has only onStatusUpdated, while the real listener also declares callbacks for
     * metadata, queue, preload and outgoing-request updates.
     */
    public interface Listener {
        void onStatusUpdated();
    }

    static final int LOAD_DELAY_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private MediaInfo mMediaInfo;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mBasePosition;
    private long mBaseTime;

    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mBasePosition = mMediaInfo.getStreamDuration();
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        }
    };

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void load(MediaInfo info, final boolean autoplay, long playPosition) {
        mHandler.removeCallbacksAndMessages(null);
        mMediaInfo = info;
        mBasePosition = Math.max(0, playPosition);
        setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBaseTime = SystemClock.uptimeMillis();
                setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            }
        }, LOAD_DELAY_MS);
    }

    public void play() {
        if (mState == MediaStatus.PLAYER_STATE_PAUSED) {
            mBaseTime = SystemClock.uptimeMillis();
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void pause() {
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            mBasePosition = getApproximateStreamPosition();
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void seek(long position) {
        if (mMediaInfo == null || mState == MediaStatus.PLAYER_STATE_IDLE)
            return;
        long duration = getStreamDuration();
        mBasePosition = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        mBaseTime = SystemClock.uptimeMillis();
        setState(mState, MediaStatus.IDLE_REASON_NONE);
    }

    public void stop() {
        if (mMediaInfo != null && mState != MediaStatus.PLAYER_STATE_IDLE) {
            mBasePosition = getApproximateStreamPosition();
            mHandler.removeCallbacksAndMessages(null);
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_INTERRUPTED);
        }
    }

    /** The device shows no text: the switch is only reported. */
    public void setActiveMediaTracks(long[] trackIds) {
        // The trackIds argument is ignored here, whereas the real client sends the chosen track
        // ids to the receiver.
        setState(mState, mIdleReason);
    }

    public long getApproximateStreamPosition() {
        long position = mBasePosition;
        if (mState == MediaStatus.PLAYER_STATE_PLAYING)
            position += SystemClock.uptimeMillis() - mBaseTime;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** 0 for a live stream or when nothing is loaded. */
    public long getStreamDuration() {
        return mMediaInfo != null && mMediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED ? mMediaInfo.getStreamDuration() : 0;
    }

    public int getPlayerState() {
        return mState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public boolean isPlaying() {
        return mState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return mState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    private void setState(int state, int idleReason) {
        mState = state;
        mIdleReason = idleReason;
        mHandler.removeCallbacks(mEnd);
        long duration = getStreamDuration();
        if (state == MediaStatus.PLAYER_STATE_PLAYING && duration > 0)
            mHandler.postDelayed(mEnd, Math.max(0, duration - getApproximateStreamPosition()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners)
                    listener.onStatusUpdated();
            }
        });
    }
}

/*
 * Stand-in for the IMA progress value (ad service, not served here): a position and a duration in
 * milliseconds, or VIDEO_TIME_NOT_READY.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long mCurrentTimeMs;
    private final long mDurationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTimeMs = currentTimeMs;
        mDurationMs = durationMs;
    }

    /** Seconds. */
    public float getCurrentTime() {
        return mCurrentTimeMs / 1000f;
    }

    /** Seconds. */
    public float getDuration() {
        return mDurationMs / 1000f;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate[" + mCurrentTimeMs + "/" + mDurationMs + "]";
    }
}

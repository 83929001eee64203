/*
 * Stand-in for the Google Cast media description (a cast device, not served here): whether the
 * stream is live, and its duration (ms).
 */
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private int mStreamType = STREAM_TYPE_BUFFERED;
    private long mStreamDuration;

    private MediaInfo() {
    }

    public int getStreamType() {
        return mStreamType;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public static class Builder {

        private final MediaInfo mInfo = new MediaInfo();

        /** The device plays no file: the stream URL is not kept. */
        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            mInfo.mStreamDuration = durationMs;
            return this;
        }

        /** The device shows no text: the tracks are not kept. */
        public Builder setMediaTracks(List<MediaTrack> tracks) {
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}

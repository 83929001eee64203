/*
 * Stand-in for the Google Cast media description (a cast device, not served here): the stream
 * URL, whether it is live, its duration (ms) and its text tracks.
 */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private int mStreamType = STREAM_TYPE_BUFFERED;
    private long mStreamDuration;
    private List<MediaTrack> mMediaTracks = new ArrayList<>();

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public List<MediaTrack> getMediaTracks() {
        return mMediaTracks;
    }

    public static class Builder {

        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            mInfo.mStreamDuration = durationMs;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            mInfo.mMediaTracks = new ArrayList<>(tracks);
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}

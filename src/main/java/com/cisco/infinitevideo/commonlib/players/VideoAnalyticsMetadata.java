/*
 * Holds one immutable scaled-video state, full screen or a scaled window, as a value object whose
 * equality and hash follow that state alone.
 */
package com.cisco.infinitevideo.commonlib.players;

/**
 * What the play reports say about the viewing: full screen or a scaled window.
 */
public class VideoAnalyticsMetadata {

    public enum SCALED_VIDEO_STATE {
        FULL_SCREEN,
        SCALED_VIDEO
    }

    private final SCALED_VIDEO_STATE scaledVideoState;

    public VideoAnalyticsMetadata(SCALED_VIDEO_STATE scaledVideoState) {
        this.scaledVideoState = scaledVideoState;
    }

    public SCALED_VIDEO_STATE getScaledVideoState() {
        return scaledVideoState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoAnalyticsMetadata && ((VideoAnalyticsMetadata) o).scaledVideoState == scaledVideoState;
    }

    @Override
    public int hashCode() {
        // A null state hashes to 0, which matches equals treating two null states as equal.
        return scaledVideoState != null ? scaledVideoState.hashCode() : 0;
    }
}

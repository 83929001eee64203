package com.cisco.infinitevideo.commonlib;

/**
 * The registry of the screens that follow the viewing session's videos. No caller names an
 * event for them, so a registered screen is not kept.
 */
public class SessionEvents {

    public interface VideoListener {
    }

    public static void addVideoListener(VideoListener listener) {
    }

    public static void removeVideoListener(VideoListener listener) {
    }
}

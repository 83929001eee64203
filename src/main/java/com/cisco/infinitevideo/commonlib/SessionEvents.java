package com.cisco.infinitevideo.commonlib;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The registry of the screens that follow the viewing session's videos.
 */
public class SessionEvents {

    public interface VideoListener {
    }

    private static final Set<VideoListener> sVideoListeners = new CopyOnWriteArraySet<>();

    public static void addVideoListener(VideoListener listener) {
        if (listener != null)
            sVideoListeners.add(listener);
    }

    public static void removeVideoListener(VideoListener listener) {
        sVideoListeners.remove(listener);
    }
}

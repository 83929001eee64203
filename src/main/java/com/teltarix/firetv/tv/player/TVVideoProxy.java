/*
 * Holds an optional TVVideoWidget and forwards each call to it only while one is set. It can be
 * pointed at a different widget or cleared at any time. While cleared, commands do nothing and
 * getters return fixed defaults. Listeners passed while disabled are dropped rather than kept for
 * a later widget.
 */
package com.teltarix.firetv.tv.player;

import android.graphics.Rect;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;

/**
 * Null-safe proxy of TVVideoWidget: calls are ignored while no widget is enabled.
 */
public class TVVideoProxy {

    private TVVideoWidget widget;

    /**
     * Passing null creates a disabled proxy.
     */
    public TVVideoProxy(TVVideoWidget widget) {
        enable(widget);
    }

    public void disable() {
        widget = null;
    }

    public boolean isEnabled() {
        return widget != null;
    }

    public void enable(TVVideoWidget videoWidget) {
        widget = videoWidget;
    }

    public void setScaledRectangle(Rect rect) {
        if (widget != null) {
            widget.setScaledRectangle(rect);
        }
    }

    public void goToScaledVideo(boolean animate) {
        if (widget != null) {
            widget.goToScaledVideo(animate);
        }
    }

    public void goFullScreen(boolean animate) {
        if (widget != null) {
            widget.goFullScreen(animate);
        }
    }

    public void startVideo(MovieClip movieClip, TVVideoWidget.SCALED_VIDEO_STATE state, boolean resume) {
        if (widget != null) {
            // An EPG program is played through its channel instead of the program itself.
            MovieClip clip = movieClip instanceof EpgProgram ? ((EpgProgram)movieClip).getChannel() : movieClip;
            widget.startVideo(clip, state, resume);
        }
    }

    public void setAllowScaledVideo(boolean allow) {
        if (widget != null) {
            widget.setAllowScaledVideo(allow);
        }
    }

    public MediaControllerTV.PLAY_BACK_STATE getPlaybackState() {
        // Reports IDLE when no widget is set.
        return widget != null ? widget.getPlaybackState() : MediaControllerTV.PLAY_BACK_STATE.IDLE;
    }

    public TVVideoWidget.SCALED_VIDEO_STATE getState() {
        // Unlike getScaledVideoState, this returns null instead of SCALED_VIDEO when disabled, so
        // callers can tell that no widget is set.
        return widget != null ? widget.getScaledVideoState() : null;
    }

    public TVVideoWidget.SCALED_VIDEO_STATE getScaledVideoState() {
        return widget != null ? widget.getScaledVideoState() : TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO;
    }

    public MovieClip getCurrentPlaybackClip() {
        return widget != null ? widget.getCurrentPlaybackClip() : null;
    }

    public void enableSpotlightOverlay() {
        if (widget != null) {
            widget.enableSpotlightOverlay();
        }

    }

    public void disableSpotlightOverlay() {
        if (widget != null) {
            widget.disableSpotlightOverlay();
        }
    }

    public void stop() {
        if (widget != null) {
            widget.stop();
        }
    }

    public void pause() {
        if (widget != null) {
            widget.pause();
        }
    }

    public void resume() {
        if (widget != null) {
            widget.resume();
        }
    }

    public void addListener(IPlayerFactory.PlayerCallback listener) {
        // Nothing is queued while disabled; listeners must be added again after enable.
        if (widget != null) {
            widget.addListener(listener);
        }
    }

    public void removeListener(IPlayerFactory.PlayerCallback listener) {
        if (widget != null) {
            widget.removeListener(listener);
        }
    }
}

package com.cisco.infinitevideo.commonlib.players.epg;

import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;

/**
 * The guide overlay over the live player. This base is the one of guide types without an overlay:
 * it is never available and shows nothing; LiveEpgNow and LiveEpgNowNextLater show one.
 */
public class EpgController {

    public interface EpgControllerListener {
        void MovieClipSelected(MovieClip clip);
    }

    protected final View root;
    protected final MovieClip clip;
    protected EpgControllerListener listener;

    public EpgController(View root, MovieClip clip) {
        this.root = root;
        this.clip = clip;
    }

    public void setListener(EpgControllerListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isShowing() {
        return false;
    }

    public void showEpg() {
    }

    public void hideEpg() {
    }

    public void exit() {
    }
}

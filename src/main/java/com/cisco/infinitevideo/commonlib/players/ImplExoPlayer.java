package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Surface;

/**
 * The player the factory names for ExoPlayer. ExoPlayer cannot be had here, so this is the
 * MediaPlayer player (MP4 and HLS), drawing on a given surface when it has one. Keys are handled
 * only when controls are allowed.
 */
public class ImplExoPlayer extends ImplNativePlayer {

    public ImplExoPlayer(Context context, boolean allowControl) {
        super(context);
        mAllowControl = allowControl;
    }

    /** Takes the key-down of a key that the key-up then acts on. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mAllowControl && handles(keyCode);
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
    }
}

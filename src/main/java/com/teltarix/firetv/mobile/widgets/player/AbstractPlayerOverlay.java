package com.teltarix.firetv.mobile.widgets.player;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.teltarix.firetv.common.MediaController;

public abstract class AbstractPlayerOverlay extends FrameLayout implements IPlayerFactory.PlayerCallback {

    protected MediaController controller;
    protected IPlayerFactory.IPlayer mPlayer;
    protected Toolbar toolbar;

    public AbstractPlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the overlay gets player callbacks; it caches the controller's current player
     * (null while the first clip's stream loads) and registers this overlay as a monitor.
     */
    public void init(MediaController controller, Toolbar toolbar) {
        this.controller = controller;
        mPlayer = controller.getPlayerManager() != null ? controller.getPlayerManager().getPlayer() : null;
        this.toolbar = toolbar;
        controller.addMonitor(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        toolbar = null;
        // Unregisters on detach so the controller no longer calls a view that is off screen.
        destroy();
    }

    public void destroy() {
        // Null until init has run, so destroy is harmless before init.
        if (this.controller != null) {
            this.controller.removeMonitor(this);
        }
    }

    /**
     * Empty defaults so subclasses override only the ad callbacks they need.
     */
    @Override public void onAdStart() {}

    @Override public void onAdStop() {}
}

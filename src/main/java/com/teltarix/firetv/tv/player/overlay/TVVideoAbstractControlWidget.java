/*
 * Base view for the player overlay controls. It stays transparent with focus blocked until enable
 * turns it on, which fades it in, stores the controller and playlist and lets children take focus.
 * Disabling reverses this and releases any open captions dialog. newInstance picks the concrete
 * widget from the type of the playlist's current clip. showClosedCaptionOptions pauses the player
 * while the caption dialog is open and resumes it when the dialog is dismissed.
 */
package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.teltarix.firetv.common.MediaController;

public abstract class TVVideoAbstractControlWidget extends FrameLayout {

    private TVClosedCaptionDialog closedCaptionDialog;
    private Playlist playlist;
    /**
     * Only enable changes this, and only when the requested value differs from it.
     */
    boolean enabled = false;
    protected MediaController controller;

    public TVVideoAbstractControlWidget(Context context) {
        super(context);
        init(context);
    }

    public TVVideoAbstractControlWidget(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public TVVideoAbstractControlWidget(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }


    /**
     * Checked in this order: an EpgChannel clip gets the EPG mini grid, a Trailer gets the trailer
     * widget, and anything else gets the media widget.
     */
    public static TVVideoAbstractControlWidget newInstance(Context context, Playlist playlist) {
        final TVVideoAbstractControlWidget retVal;
        if (playlist.getCurrentClip() instanceof EpgChannel) {
            retVal = new TVVideoEpgMiniControlWidget(context);
        } else if (playlist.getCurrentClip() instanceof Trailer) {
            retVal = new TVVideoTrailerControlWidget(context);
        } else {
            retVal = new TVVideoMediaControlWidget(context);
        }
        return retVal;
    }

    /**
     * Runs from every constructor, before any subclass field initialisers; subclasses override it
     * to inflate their layout, and an initialiser on a subclass field would overwrite what was set
     * here.
     */
    protected void init(Context context) {
        setFocusable(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setAlpha(0);
    }

    /**
     * Alpha, focus and the stored references change only when the enabled state changes. update
     * then runs on every call with the passed controller, even when that controller is not stored.
     * Disabling releases the captions dialog but leaves the field pointing at it.
     */
    public void enable(boolean enabled, boolean animate, MediaController controller, Playlist playlist, EpgProgram epgProgram) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            final float value = enabled ? 1 : 0;
            if (animate) {
                // Fades with the view animator's default duration.
                animate().alpha(value).start();
            } else {
                setAlpha(value);
            }

            if (enabled) {
                this.controller = controller;
                this.playlist = playlist;
                setFocusable(true);
                setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            } else {
                setFocusable(false);
                setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                if (closedCaptionDialog != null) {
                    closedCaptionDialog.onDestroy();
                }
                this.controller = null;
                this.playlist = null;
            }
        }

        update(controller);
    }

    public boolean isEnabledControl() {
        return enabled;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * True only when the controller, its player manager, the player and the stored playlist are
     * all present; subclasses override it and can call it as a readiness check.
     */
    public boolean update(MediaController controller) {
        return controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null;
    }


    /**
     * Does nothing unless a player and playlist are available, so it is a no-op while the widget
     * is disabled.
     */
    protected void showClosedCaptionOptions() {

        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null) {

            final IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();

            closedCaptionDialog = new TVClosedCaptionDialog(getContext(), controller.getPlayerManager().getSubtitleController(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Resumes playback and releases the dialog only if the widget still has a
                    // player; if it was disabled meanwhile, enable has already released the
                    // helper.
                    if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null) {
                        final IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
                        player.play();

                        closedCaptionDialog.onDestroy();
                        closedCaptionDialog = null;
                    }
                }
            });

            // The player is paused before the dialog shows and stays paused until the dismiss
            // listener above runs.
            player.pause();

            closedCaptionDialog.show();
        }
    }

}

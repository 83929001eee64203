/*
 * EPG overlay showing a three-row channel grid. Channels are fetched asynchronously when the view
 * is attached. The grid jumps to the row of the current program's channel, both when the channel
 * map arrives and when enable receives a different program. Key events are ignored until the
 * widget is fully opaque. Grid highlights do nothing, while details and full-screen playback
 * requests are broadcast through TvIntent.
 */
package com.teltarix.firetv.tv.player.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.epg.TVGridView;

import java.util.SortedSet;

public class TVVideoEpgMiniControlWidget extends TVVideoAbstractControlWidget {

    private TVGridView gridView;
    /**
     * Last program passed to enable, possibly null; the channel callback uses it when the channels
     * arrive later than the program.
     */
    private EpgProgram epgDetails;
    /**
     * Null until the channel map arrives; enable skips the row jump while it is null.
     */
    private SortedSet<EpgChannel> channels;

    public TVVideoEpgMiniControlWidget(Context context) {
        super(context);
    }

    public TVVideoEpgMiniControlWidget(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TVVideoEpgMiniControlWidget(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        inflate(context, R.layout.tv_player_overlay_mini_egp_control_widget, this);

        // init runs inside the superclass constructor, so the grid exists before enable or
        // attachment can touch it.
        gridView = (TVGridView) findViewById(R.id.tv_overlay_mini_epg_grid_view);
        gridView.setVisibleChannelCount(3);
        gridView.setSelectorEnabled(true);
        gridView.setBackgroundColor(UIUtils.getGridSecondayColor());
    }

    @Override
    public void enable(boolean enabled, boolean animate, MediaController controller, Playlist playlist, EpgProgram epgDetails) {
        // Read before super.enable changes it, so the transition from disabled to enabled can be
        // detected below.
        final boolean wasEnabled = this.enabled;
        super.enable(enabled, animate, controller, playlist, epgDetails);

        // Jumps only for a non-null program that differs from the last one, once channels are
        // loaded. The row is the number of channels sorting before it, so the third channel gives
        // headSet size 2 and row 2; a channel not in the set gives row 0.
        if (epgDetails != null && !epgDetails.equals(this.epgDetails) && channels != null) {
            this.epgDetails = epgDetails;
            EpgChannel channel = (EpgChannel) epgDetails.getChannel();
            final int i = channels.contains(channel) ? channels.headSet(channel).size() : 0;
            gridView.jumpToRow(i);
        }

        // Stored even when the jump was skipped, so onChannelMapAvailable can position the grid
        // later.
        this.epgDetails = epgDetails;

        // Focus moves into the grid only on the change from disabled to enabled, not on every
        // call.
        if (wasEnabled != enabled && enabled) {
            gridView.requestFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Alpha below 1 covers both hidden and mid-fade, so keys are reported unhandled until the
        // fade-in has finished.
        if (getAlpha() < 1) {
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * isAttachedToWindow below requires API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        EpgObtainer.getInstance(getContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                // The callback can arrive after detachment, and is then ignored; it is also
                // ignored unless the context is an AbstractTVActivity.
                if (isAttachedToWindow() && getContext() instanceof AbstractTVActivity) {
                    TVVideoEpgMiniControlWidget.this.channels = channels;
                    if (epgDetails != null) {
                        EpgChannel channel = (EpgChannel) epgDetails.getChannel();
                        final int i = channels.contains(channel) ? channels.headSet(channel).size() : 0;
                        // The row is chosen before setUp fills the grid with the channels.
                        gridView.jumpToRow(i);
                    }

                    gridView.setUp(getContext(), channels, new GridSelectionHandler());
                }
            }

            @Override
            public void onProgramsAvailable(EpgChannel epgChannel, SortedSet<EpgProgram> sortedSet) {
                // do nothing
            }
        }, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the grid whenever the view leaves the window; reattaching fetches the channels
        // again.
        gridView.onDestory();
    }

    @Override
    public boolean update(MediaController controller) {
        // Adds nothing to the base readiness check.
        return super.update(controller);
    }

    private class GridSelectionHandler implements MovieClipClickHandler {
        @Override
        public void onMovieClipClicked(MovieClip item, ACTION action) {
            // Highlight is ignored, details and full-screen playback are both broadcast with their
            // action, and any other action is dropped.
            if (action == ACTION.HIGHLIGHT) {
                // highlighting needs no action
            } else if (action == ACTION.DETAILS) {
                TvIntent.sendMovieClipSelected(getContext(), item, action);
            } else if (action == ACTION.PLAYBACK_FULL_SCREEN) {
                TvIntent.sendMovieClipSelected(getContext(), item, action);
            }
        }
    }
}

/*
 * Shows a text strip at the bottom of the live player with programmes from the guide. For a live
 * clip the constructor asks for the channel list, and onChannelMapAvailable requests the clip
 * channel's programmes for the next six hours. onProgramsAvailable then writes the title and up to
 * three programme lines. The panel is created lazily when text first arrives, so the overlay is
 * available only after that; exit removes the panel and blocks later callbacks here.
 */
package com.cisco.infinitevideo.commonlib.ui.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.MediaControllerTV;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;

import java.text.DateFormat;
import java.util.Date;
import java.util.SortedSet;

/**
 * Guide type 0: a strip at the bottom of the live player with the channel's programme now, next
 * and later, from the guide. Available once the guide has the channel's programmes.
 */
public class LiveEpgNowNextLater extends EpgController implements EpgObtainer.EpgObtainerListener {

    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
     */
    static final long AHEAD_MS = 6 * 60 * 60 * 1000L;

    protected final MediaControllerTV controller;
    protected TextView panel;
    private boolean exited = false;

    public LiveEpgNowNextLater(View root, MovieClip clip, MediaControllerTV controller) {
        super(root, clip);
        this.controller = controller;
        // A clip that is not live requests no guide, so the panel is never made and the overlay
        // stays unavailable.
        if (clip.isLive())
            EpgObtainer.getInstance(root.getContext()).getEpgChannels(this, false);
    }

    /** The panel, added hidden to the bottom of the player root. */
    protected TextView panel() {
        // Built on first use; the root is cast to ViewGroup, and the frame layout parameters pin
        // the panel to its bottom.
        if (panel == null) {
            panel = new TextView(root.getContext());
            panel.setTextColor(Color.WHITE);
            panel.setBackgroundColor(0xCC000000);
            panel.setPadding(24, 16, 24, 16);
            panel.setVisibility(View.GONE);
            ((ViewGroup) root).addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return panel;
    }

    static String line(String label, EpgProgram program) {
        // Start and stop times use the device's short time format.
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        return label + ": " + time.format(new Date(program.startTime())) + " - "
                + time.format(new Date(program.stopTime())) + "  " + program.getTitle();
    }

    @Override
    public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
        for (EpgChannel channel : channels) {
            // Only the playing clip's channel, matched by id, gets a programme request.
            if (!exited && channel.getId() == clip.getId()) {
                long now = System.currentTimeMillis();
                EpgObtainer.getInstance(root.getContext()).getPrograms(channel, now, now + AHEAD_MS, this);
            }
        }
    }

    @Override
    public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
        if (exited || programs.isEmpty())
            return;
        // Programmes are taken in the set's order; the first three get the labels Now, Next and
        // Later, and any further ones are dropped.
        String[] labels = {"Now", "Next", "Later"};
        StringBuilder text = new StringBuilder(channel.getTitle());
        int i = 0;
        for (EpgProgram program : programs) {
            if (i == labels.length)
                break;
            text.append('\n').append(line(labels[i++], program));
        }
        panel().setText(text.toString());
    }

    @Override
    public boolean isAvailable() {
        // True once guide text has been set, since setting it is what creates the panel.
        return panel != null;
    }

    @Override
    public boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showEpg() {
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            panel.bringToFront();
        }
    }

    @Override
    public void hideEpg() {
        if (panel != null)
            panel.setVisibility(View.GONE);
    }

    @Override
    public void exit() {
        // Set first, so guide answers reaching this class after exit neither request more nor
        // create the panel again.
        exited = true;
        if (panel != null)
            ((ViewGroup) root).removeView(panel);
        panel = null;
    }
}

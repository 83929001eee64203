/*
 * Collects every channel from the guide and asks for each one's current programme. It appends one
 * line per channel to the inherited panel as the answers arrive. A tap on the panel calls zap,
 * which hands the channel after the playing one to the listener.
 */
package com.cisco.infinitevideo.commonlib.ui.widgets;

import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.MediaControllerTV;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Guide type 1: the strip lists every channel with its programme now. A tap on the strip zaps to
 * the next channel: the listener gets it.
 */
public class LiveEpgNow extends LiveEpgNowNextLater {

    private final List<EpgChannel> channels = new ArrayList<>();
    private final StringBuilder lines = new StringBuilder();

    public LiveEpgNow(View root, MovieClip clip, MediaControllerTV controller) {
        super(root, clip, controller);
    }

    @Override
    public void onChannelMapAvailable(SortedSet<EpgChannel> map) {
        // Kept in map order, which is the order zap steps through.
        channels.addAll(map);
        long now = System.currentTimeMillis();
        // A one-millisecond window starting now asks only for the programme airing now.
        for (EpgChannel channel : map)
            EpgObtainer.getInstance(root.getContext()).getPrograms(channel, now, now + 1, this);
    }

    @Override
    public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
        // Answers with no programme, or for channels not collected, are skipped; the other lines
        // accumulate in arrival order.
        if (programs.isEmpty() || !channels.contains(channel))
            return;
        lines.append(lines.length() > 0 ? "\n" : "").append(channel.getChannelNumber()).append("  ")
                .append(channel.getTitle()).append("  ").append(line("Now", programs.first()));
        panel().setText(lines.toString());
        panel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zap();
            }
        });
    }

    /** Selects the channel after the playing one, the first after the last. */
    void zap() {
        if (listener == null || channels.isEmpty())
            return;
        // With no match the first channel is chosen; playing the last of 3 channels gives (2 + 1)
        // % 3 = 0, also the first.
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == clip.getId())
                index = (i + 1) % channels.size();
        }
        hideEpg();
        listener.MovieClipSelected(channels.get(index));
    }

    @Override
    public void exit() {
        channels.clear();
        super.exit();
    }
}

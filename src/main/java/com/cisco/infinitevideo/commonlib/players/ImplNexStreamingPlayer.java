package com.cisco.infinitevideo.commonlib.players;

import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;

/**
 * The player on the NexStreaming SDK, which cannot be had here. The factory never creates it;
 * only the caption members that SubtitleController names are declared.
 */
public abstract class ImplNexStreamingPlayer implements IPlayerFactory.IPlayer {

    /** Styles the player's own caption rendering; null switches it off. */
    public abstract void setCloseCaptionSettings(ClosedCaptionSettings settings);

    public abstract boolean hasClosedCaptions();
}

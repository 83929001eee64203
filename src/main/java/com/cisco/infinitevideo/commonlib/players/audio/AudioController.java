package com.cisco.infinitevideo.commonlib.players.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the player's audio tracks and selects one. The chosen language is kept as the preferred
 * one, and a later clip starts with it when its player offers it.
 */
public class AudioController {

    private static final String PREFS = "skychnl_audioSettings";
    private static final String KEY_LANGUAGE = "audio-language";

    private final IPlayerFactory.IPlayer player;
    private final String preferredLanguage;
    private LanguageTrack active;

    public AudioController(Context context, IPlayerFactory.IPlayer player) {
        this.player = player;
        preferredLanguage = prefs(context).getString(KEY_LANGUAGE, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<LanguageTrack> getAudioTracks() {
        List<LanguageTrack> tracks = player.getAudioTracks();
        return tracks != null ? tracks : new ArrayList<LanguageTrack>();
    }

    /**
     * The track chosen last; before any choice, the track of the preferred language, else the
     * first one. On a first ask the preferred track is selected on the player.
     */
    public LanguageTrack getActiveLanguageTrack() {
        List<LanguageTrack> tracks = getAudioTracks();
        if (active != null && tracks.contains(active))
            return active;
        for (LanguageTrack track : tracks) {
            if (track.getLanguage() != null && track.getLanguage().equalsIgnoreCase(preferredLanguage)) {
                active = track;
                player.setAudioTrack(track);
                return active;
            }
        }
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    public void setPreferedTrack(Context context, LanguageTrack track) {
        active = track;
        player.setAudioTrack(track);
        prefs(context).edit().putString(KEY_LANGUAGE, track != null ? track.getLanguage() : null).apply();
    }
}

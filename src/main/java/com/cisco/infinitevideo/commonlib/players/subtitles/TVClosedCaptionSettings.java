/*
 * Keeps the user's closed caption choices in a private SharedPreferences file. init must run
 * first: it opens the file and loads every setting into fields, using defaults for missing keys.
 * Getters return the cached fields without touching storage, and each setter changes its field and
 * writes the matching key back with commit, so the file follows the fields after every change.
 * Values are stored as enum ordinals, and the caption track as separate language and id strings.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

public class TVClosedCaptionSettings implements ClosedCaptionSettings {

    private static final String SHAREDPREF_BKGND_COLOR = "bkgnd-color";
    private static final String SHAREDPREF_BKGND_OPACITY = "bkgnd-opacity";
    private static final String SHAREDPREF_CC_LANGUAGE = "cc-language";
    private static final String SHAREDPREF_CC_TRACK_ID = "cc-id";
    private static final String SHAREDPREF_CC_STATUS = "cc-status";
    private static final String SHAREDPREF_FONT_COLOR = "font-color";
    private static final String SHAREDPREF_FONT_EDGE = "font-edge";
    private static final String SHAREDPREF_FONT_FAMILY = "font-family";
    private static final String SHAREDPREF_FONT_OPACITY = "font-opacity";
    private static final String SHAREDPREF_FONT_SIZE = "font-size";
    /**
     * Preferences file name, opened with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String SHAREDPREF_KEY = "skychnl_closedCaptionSettings";

    private STATUS status;
    private LanguageTrack track;
    private COLOR font_color;
    private FONT_FAMILY font_family;
    private FONT_SCALE font_scale_percentage;
    private OPACITY font_opacity;
    private FONT_EDGE_TYPE font_edge_type;
    private COLOR background_color;
    private OPACITY background_opacity;

    /**
     * Null until init, so every setter needs init to have run first.
     */
    SharedPreferences preferences;

    @Override
    public void init(final Context context){
        preferences = context.getSharedPreferences(SHAREDPREF_KEY, 0);

        // Each setting is stored as an enum ordinal and read back through values(), so the stored
        // numbers depend on the order of the enum constants, and a number outside the range makes
        // this throw ArrayIndexOutOfBoundsException. Missing keys fall back to the defaults shown,
        // such as DISABLED here.
        status = ClosedCaptionSettings.STATUS.values()[preferences.getInt(SHAREDPREF_CC_STATUS, ClosedCaptionSettings.STATUS.DISABLED.ordinal())];
        String language = preferences.getString(SHAREDPREF_CC_LANGUAGE, null);
        // Without a stored id, the id takes the language's value; with neither stored, the track
        // holds two nulls but is itself never null after init.
        String trackID = preferences.getString(SHAREDPREF_CC_TRACK_ID, language);
        track = new LanguageTrack(language, trackID);
        font_color = ClosedCaptionSettings.COLOR.values()[preferences.getInt(SHAREDPREF_FONT_COLOR, ClosedCaptionSettings.COLOR.WHITE.ordinal())];
        font_family = ClosedCaptionSettings.FONT_FAMILY.values()[preferences.getInt(SHAREDPREF_FONT_FAMILY, ClosedCaptionSettings.FONT_FAMILY.DEFAULT.ordinal())];
        font_scale_percentage = ClosedCaptionSettings.FONT_SCALE.values()[preferences.getInt(SHAREDPREF_FONT_SIZE, ClosedCaptionSettings.FONT_SCALE.ONE_HUNDRED_PERCENT.ordinal())];
        font_opacity = ClosedCaptionSettings.OPACITY.values()[preferences.getInt(SHAREDPREF_FONT_OPACITY, ClosedCaptionSettings.OPACITY.OPAQUE.ordinal())];
        font_edge_type = ClosedCaptionSettings.FONT_EDGE_TYPE.values()[preferences.getInt(SHAREDPREF_FONT_EDGE, ClosedCaptionSettings.FONT_EDGE_TYPE.NONE.ordinal())];
        background_color = ClosedCaptionSettings.COLOR.values()[preferences.getInt(SHAREDPREF_BKGND_COLOR, ClosedCaptionSettings.COLOR.BLACK.ordinal())];
        background_opacity = ClosedCaptionSettings.OPACITY.values()[preferences.getInt(SHAREDPREF_BKGND_OPACITY, ClosedCaptionSettings.OPACITY.SEMI_TRANSPARENT.ordinal())];
    }

    @Override
    public STATUS getStatus() {
        return status;
    }

    /**
     * Writes the status and both track fields, each with its own synchronous commit. For a null
     * track, putString with null removes the keys, so the next init rebuilds a track with null
     * language and id.
     */
    public void setLanguage(STATUS status, LanguageTrack track) {
        this.status = status;
        this.track = track;
        preferences.edit().putInt(SHAREDPREF_CC_STATUS, status.ordinal()).commit();
        if ( track != null) {
            preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, track.getLanguage()).commit();
            preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, track.getId()).commit();
        }
        else {
            preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, null).commit();
            preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, null).commit();
        }
    }

    /**
     * Track as of init or the last setLanguage; SubtitleController reads it to pick the caption
     * language.
     */
    public LanguageTrack getCaptionTrack() {
        return track;
    }

    @Override
    public COLOR getFont_color() {
        return font_color;
    }

    public void setFont_color(COLOR font_color) {
        this.font_color = font_color;
        // Like the other setters, this updates the cached field and commits the ordinal at once; a
        // null argument throws on ordinal() after the field has already changed.
        preferences.edit().putInt(SHAREDPREF_FONT_COLOR, (font_color.ordinal())).commit();
    }

    @Override
    public FONT_FAMILY getFont_family() {
        return font_family;
    }

    public void setFont_family(FONT_FAMILY font_family) {
        this.font_family = font_family;
        preferences.edit().putInt(SHAREDPREF_FONT_FAMILY, (font_family.ordinal())).commit();
    }

    @Override
    public FONT_SCALE getFont_scale_percentage() {
        return font_scale_percentage;
    }

    public void setFont_scale_percentage(FONT_SCALE font_scale_percentage) {
        this.font_scale_percentage = font_scale_percentage;
        preferences.edit().putInt(SHAREDPREF_FONT_SIZE, (font_scale_percentage.ordinal())).commit();
    }

    @Override
    public OPACITY getFont_opacity() {
        return font_opacity;
    }

    public void setFont_opacity(OPACITY font_opacity) {
        this.font_opacity = font_opacity;
        preferences.edit().putInt(SHAREDPREF_FONT_OPACITY, (font_opacity.ordinal())).commit();
    }

    @Override
    public FONT_EDGE_TYPE getFont_edge_type() {
        return font_edge_type;
    }

    public void setFont_edge_type(FONT_EDGE_TYPE font_edge_type) {
        this.font_edge_type = font_edge_type;
        preferences.edit().putInt(SHAREDPREF_FONT_EDGE, (font_edge_type.ordinal())).commit();
    }

    @Override
    public COLOR getBackground_color() {
        return background_color;
    }

    public void setBackground_color(COLOR background_color) {
        this.background_color = background_color;
        preferences.edit().putInt(SHAREDPREF_BKGND_COLOR, (background_color.ordinal())).commit();
    }

    @Override
    public OPACITY getBackground_opacity() {
        return background_opacity;
    }

    public void setBackground_opacity(OPACITY background_opacity) {
        this.background_opacity = background_opacity;
        preferences.edit().putInt(SHAREDPREF_BKGND_OPACITY, (background_opacity.ordinal())).commit();
    }
}

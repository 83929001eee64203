package com.cisco.infinitevideo.commonlib.players;

import java.util.Locale;

/**
 * A caption or audio track: its language (a code such as "en", or a name) and the id the player
 * or the caption list knows it by.
 */
public class LanguageTrack {

    private final String language;
    private final String id;

    public LanguageTrack(String language, String id) {
        this.language = language;
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    /**
     * The display name: a language code is shown as its language ("en" gives "English"), a name as
     * it is, and a track without a language by its id.
     */
    @Override
    public String toString() {
        if (language == null || language.isEmpty())
            return id != null && !id.isEmpty() ? id : "?";
        String name = language.length() <= 3 ? new Locale(language).getDisplayLanguage() : language;
        return name.isEmpty() ? language : name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LanguageTrack))
            return false;
        LanguageTrack other = (LanguageTrack) o;
        return same(language, other.language) && same(id, other.id);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (language != null ? language.hashCode() : 0) * 31 + (id != null ? id.hashCode() : 0);
    }
}

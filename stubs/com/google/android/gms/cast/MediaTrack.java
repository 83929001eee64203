/*
 * Stand-in for a Google Cast media track (a cast device, not served here): a text track with its
 * id and language. The device shows no text, so the track's name and file are not kept.
 */
package com.google.android.gms.cast;

public class MediaTrack {

    public static final int TYPE_TEXT = 1;

    private final long mId;
    private String mLanguage;

    private MediaTrack(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public static class Builder {

        private final MediaTrack mTrack;

        public Builder(long id, int type) {
            mTrack = new MediaTrack(id);
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setLanguage(String language) {
            mTrack.mLanguage = language;
            return this;
        }

        public Builder setContentId(String contentId) {
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}

/*
 * Stand-in for a Google Cast media track (a cast device, not served here): a text track with its
 * id, name, language and file URL.
 */
package com.google.android.gms.cast;

public class MediaTrack {

    public static final int TYPE_TEXT = 1;

    private final long mId;
    private final int mType;
    private String mName;
    private String mLanguage;
    private String mContentId;

    private MediaTrack(long id, int type) {
        mId = id;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getContentId() {
        return mContentId;
    }

    public static class Builder {

        private final MediaTrack mTrack;

        public Builder(long id, int type) {
            mTrack = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            mTrack.mName = name;
            return this;
        }

        public Builder setLanguage(String language) {
            mTrack.mLanguage = language;
            return this;
        }

        public Builder setContentId(String contentId) {
            mTrack.mContentId = contentId;
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}

/*
 * Keeps an ordered list of clips and a current index that moves forward and back, while the peek
 * and has methods look ahead without moving it. Forward moves wrap to the first clip only when
 * looping is on; backward moves never wrap. getStartOffset decides where the current clip resumes,
 * and LivePlaylist replaces it with a schedule-based offset.
 */
package com.cisco.infinitevideo.commonlib.players;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

    protected final List<MovieClip> videos = new ArrayList<>();
    protected int index = 0;
    boolean isResumable = false;
    private final boolean canSkip;
    private final boolean canLoop;

    public Playlist(MovieClip video) {
        canSkip = false;
        canLoop = false;
        videos.add(video);
    }

    protected Playlist(boolean canSkip, boolean canLoop, ContentSet theMovies, int startingIndex) {
        this.canSkip = canSkip;
        this.canLoop = canLoop;
        for (int ii = 0; ii < theMovies.count(); ii++) {
            videos.add((MovieClip) theMovies.item(ii));
        }
        // A starting index outside 1 to size-1 is ignored and playback starts at the first clip.
        if (startingIndex > 0 && startingIndex < videos.size()) {
            index = startingIndex;
        }
    }

    public Playlist(ContentSet theMovies, int startingIndex) {
        this(true, false, theMovies, startingIndex);
    }

    public Playlist(ContentSet theMovies, int startingIndex, boolean loop) {
        this(true, loop, theMovies, startingIndex);
    }

    /**
     * At the end of a non-looping list this returns null and keeps the index where it is.
     */
    public MovieClip getNextClip() {
        MovieClip theClip = null;

        if (index + 1 < videos.size()) {
            theClip = videos.get(index + 1);
            ++index;
        } else if (canLoop && !videos.isEmpty()) {
            index = 0;
            theClip = videos.get(index);
        }

        return theClip;
    }

    public MovieClip peekNextClip() {
        MovieClip theClip = (index + 1 < videos.size()) ? videos.get(index + 1) :
                ((canLoop && !videos.isEmpty()) ? videos.get(0) : null);

        return theClip;
    }

    public MovieClip peekPreviouseClip() {
        MovieClip theClip = (index > 0) ? videos.get(index - 1) : null;

        return theClip;
    }

    public MovieClip getPrevClip() {
        MovieClip theClip = null;

        if (index > 0) {
            theClip = videos.get(index - 1);
            --index;
        }

        return theClip;
    }

    public boolean hasNextVideo() {
        return (index + 1 < videos.size() || canLoop && !videos.isEmpty());
    }

    public boolean hasPreviousVideo() {
        return (index > 0);
    }

    /**
     * The list must not be empty, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public MovieClip getCurrentClip() { return videos.get(index); }

    public void setCurrentClipIsResumable(boolean state) { isResumable = state; }

    /**
     * lastPosition is in seconds and the result is in milliseconds. Example: position 300 of a 600
     * duration is 50%, so a resumable clip starts at 300000 ms; from 95% on, or when the clip is
     * not resumable, it starts at 0.
     */
    public long getStartOffset() {
        float percentageCompleted = 0.0f;

        if (getCurrentClip().getDuration() > 0) {
            percentageCompleted = (float)getCurrentClip().getLastPosition() / (float) getCurrentClip().getDuration();
        }

        return (isResumable && percentageCompleted < 0.95f) ? getCurrentClip().getLastPosition() * 1000 : 0;
    }

    public boolean canSkip() {
        return canSkip;
    }

    public boolean isLive(){
        MovieClip clip = getCurrentClip();
        return (clip != null ? clip.isLive() : false);
    }
}

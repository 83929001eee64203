/*
 * Callback contract for a clicked movie clip, passing the clip and the ACTION requested.
 */
package com.teltarix.firetv.mobile.widgets;

import com.cisco.infinitevideo.api.MovieClip;

public interface MovieClipClickHandler<T extends MovieClip> {
    enum ACTION {DETAILS, PLAYBACK_FULL_SCREEN, PLAYBACK_PREVIEW, RESUME_PLAYBACK, UNSPECIFIED, HIGHLIGHT};
    void onMovieClipClicked(T movieClip, ACTION action);
}

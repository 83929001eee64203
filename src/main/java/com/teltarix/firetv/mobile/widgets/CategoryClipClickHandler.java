package com.teltarix.firetv.mobile.widgets;

import com.cisco.infinitevideo.api.Category;

/**
 * Receives a category chosen by the user, with a flag for whether the pick is a video.
 */
public interface CategoryClipClickHandler {
    void categorySelected(Category category, boolean isVideo);
}

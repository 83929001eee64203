package com.teltarix.firetv.mobile.widgets;

import com.cisco.infinitevideo.api.Category;

/**
 * Receives a category chosen by the user, with a flag for whether it has sub-categories.
 */
public interface CategoryClipClickHandler {
    void categorySelected(Category category, boolean hasChildren);
}

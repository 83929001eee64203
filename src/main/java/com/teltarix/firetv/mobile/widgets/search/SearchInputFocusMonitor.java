/*
 * Callback receiving whether the search input has focus; both the fragment and the result widget
 * implement it.
 */
package com.teltarix.firetv.mobile.widgets.search;

public interface SearchInputFocusMonitor {
    void onSearchFocusChange(Boolean hasFocus);
}

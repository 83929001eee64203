/*
 * Lets search views make the host's search input drop focus or collapse, and register for its
 * focus changes.
 */
package com.teltarix.firetv.mobile.widgets.search;

public interface SearchInputFocusController {
    void releaseSearchViewFocus();
    void collapseSearchView();
    void addSearchInputMonitor(SearchInputFocusMonitor monitor);
    void removeSearchInputMonitor(SearchInputFocusMonitor monitor);
}

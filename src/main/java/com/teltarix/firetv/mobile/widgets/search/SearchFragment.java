/*
 * Hosts the search results list and sends each non-empty query to the Channel search service. The
 * returned content set goes to the SearchResultWidget inflated in onCreateView. Every query sent
 * is appended to a list. When a response arrives, the entries before that query's last occurrence
 * are cut. A response whose query was already cut is ignored, so slow answers to superseded
 * queries are dropped. The newest query is saved with the instance state and run again when the
 * view is created. Focus changes of the search input are stored and passed on to the widget
 * whenever it exists.
 */
package com.teltarix.firetv.mobile.widgets.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends AbstractMobileFragment implements
        SearchInputFocusMonitor {
    private static String TAG = SearchFragment.class.getName();
    private static String STATE_KEY_SEARCH_QUERY = "KEY_SEARCH_QUERY";
    private View view;
    private SearchResultWidget searchResultWidget = null;
    /**
     * Stored here so that a focus change arriving while no view exists is still applied to the
     * widget when onCreateView creates it.
     */
    private Boolean searchHasFocus = false;
    /**
     * Queries sent and not yet superseded, oldest first; the last entry is what getQuery returns
     * and what onSaveInstanceState saves.
     */
    private List<String> queries = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_fragment_search_results, container, false);
        searchResultWidget = (SearchResultWidget) view.findViewById(R.id.search_results_list);
        searchResultWidget.setClickHandler(this);
        searchResultWidget.onSearchFocusChange(searchHasFocus);

        //prevent old queries from updating
        queries.clear();
        if(savedInstanceState != null
                && savedInstanceState.containsKey(STATE_KEY_SEARCH_QUERY)) {
            // The view field is already set at this point, so search does not skip the restored
            // query.
            search(savedInstanceState.getString(STATE_KEY_SEARCH_QUERY));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // system category index 2 is the search screen
        Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(2));
    }

    @Override
    public void onDestroyView() {
        searchResultWidget.setClickHandler(null);
        searchResultWidget = null;
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // When no query is tracked, nothing is saved, so a restored fragment starts with the blank
        // prompt.
        if (queries.size() > 0) {
            outState.putString(STATE_KEY_SEARCH_QUERY, queries.get(queries.size() - 1));
        }
    }


    /**
     * Does nothing while the fragment has no view. A null or empty query clears the tracked
     * queries and resets the widget to its blank prompt; any other query is appended and sent
     * asynchronously.
     */
    public void search(String query) {
        if (view != null) {
            if(query != null && !query.isEmpty()) {
                queries.add(query);
                showProgress(false);
                Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj omsObj, Exception fatalError) {
                        // The response can arrive after the fragment has been removed; returning
                        // here skips the widget update and the error report.
                        if(!isAdded()){
                            return;
                        }
                        showProgress(false);
                        if (OmsObj.isApiSuccess(omsObj)){
                            /** Only show results for queries that are still tracked;
                             *      older queries before this one are dropped. **/
                            int currentSearchIndex = queries.lastIndexOf(query);
                            if(currentSearchIndex != -1) {
                                Log.v(TAG, "Got search result for: " + query);
                                // Example: with tracked queries [a, ab, abc], a response for ab
                                // leaves [ab, abc]. A later response for a then finds index -1 and
                                // is dropped, while the response for abc is still shown.
                                queries.subList(0, currentSearchIndex).clear();
                                ContentSet contentSet = (ContentSet) omsObj;
                                searchResultWidget.setSearchResults(contentSet);
                            }
                            else {
                                Log.v(TAG, "Search result returned out of order, ignoring result for: " + query);
                            }
                        }
                        else {
                            Log.v(TAG, "Search failed!");
                            ErrorUtils.postWarnError(getContext(),fatalError);
                        }
                    }
                });
            }
            else {
                queries.clear();
                searchResultWidget.setSearchResults(null);
            }
        }
    }

    /**
     * Returns the newest tracked query, or null when none is tracked.
     */
    public String getQuery(){
        return (queries.size() > 0) ?
                queries.get(queries.size() - 1) :
                null;
    }

    @Override
    public void onSearchFocusChange(Boolean hasFocus) {
        searchHasFocus = hasFocus;
        if (searchResultWidget != null)
            searchResultWidget.onSearchFocusChange(hasFocus);
    }
}

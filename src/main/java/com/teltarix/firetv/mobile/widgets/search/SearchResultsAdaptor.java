/*
 * List adapter for search results that joins the first content set with further pages fetched on
 * demand. getCount sums the counts of all loaded pages, and getItem maps a flat position onto the
 * page that holds it. When getItem is asked for the position ten rows before the end, it sets a
 * flag. The next getView then requests the following page of the newest set, appends it and
 * notifies the list. The no-argument constructor gives a fixed-size sample list for layout
 * previews.
 */
package com.teltarix.firetv.mobile.widgets.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdaptor extends BaseAdapter {
    private final ContentSet contentSet;
    private final MovieClipClickHandler clipClickHandler;
    private final boolean editMode;
    private static final int EDIT_MODE_COUNT = 30;
    /**
     * Distance from the end of the list at which the next page is requested.
     */
    private static final int GET_NEXT_INDEX_FACTOR = 10;

    /**
     * Set by getItem at the trigger position and cleared by loadNextSearchResults.
     */
    private boolean loadNextPage = false;
    /** Set while a page request is out, so the trigger row requested again asks for no second one. */
    private boolean mNextPagePending = false;
    /**
     * Index in mContentSetList of the newest page; its hasNext and getNextPage drive paging.
     */
    private int mLastLoadedSetCount = 0;
    private List<ContentSet> mContentSetList = new ArrayList<>();

    public SearchResultsAdaptor() {
        this.contentSet = null;
        this.editMode = true;
        clipClickHandler = null;
    }

    public SearchResultsAdaptor(ContentSet contentSet, MovieClipClickHandler clipClickHandler) {
        mContentSetList.add(contentSet);
        this.contentSet = contentSet;
        this.clipClickHandler = clipClickHandler;
        this.editMode = false;
    }

    @Override
    public int getCount() {
        int searchResultCount = 0;
        if (!mContentSetList.isEmpty()){
            for (ContentSet set : mContentSetList){
                if (set != null) {
                    searchResultCount += set.count();
                }
            }
        }
        // Preview mode reports 30 rows whatever data is loaded.
        if (editMode) searchResultCount = EDIT_MODE_COUNT;
        return searchResultCount;
    }

    @Override
    public Object getItem(int position) {
        int count = 0;
        if (!mContentSetList.isEmpty()){
            for (ContentSet set : mContentSetList){
                // Example: with 25 loaded rows the trigger position is 15; with fewer than ten
                // rows, Math.max makes it position 0.
                if(position == Math.max(getCount() - GET_NEXT_INDEX_FACTOR, 0) && !loadNextPage) {
                    loadNextPage = true;
                }
                // Example: with pages of 20 and 20 rows, position 27 fails 20 > 27 on the first
                // page, count becomes 20, and the second page passes 40 > 27 and returns its item
                // 7.
                if (set.count() + count > position)
                    return set.item(position - count);
                count += set.count();
            }
        }
        // Positions past all loaded rows return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return editMode ? position : ((MovieClip) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultItem item = (SearchResultItem) convertView;
        if (item == null) {
            item = new SearchResultItem(parent.getContext());
        }
        if (editMode) {
            item.setEditMode(position);
        } else {
            // The flag may have been set by an earlier getItem call, such as one for a previous
            // row, and the page request goes out before this row is bound.
            if (loadNextPage){
                loadNextSearchResults();
            }
            final MovieClip clip = (MovieClip) getItem(position);
            item.setMovieClip(clip);
            if (clipClickHandler != null) {
                item.findViewById(R.id.mobileSearchResult).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clipClickHandler.onMovieClipClicked(clip, MovieClipClickHandler.ACTION.DETAILS);
                    }
                });
            }
        }
        return item;
    }

    public void loadNextSearchResults(){
        // At most one page request is outstanding at a time, and no request is made when the
        // newest page reports no further results.
        if (!mNextPagePending && mContentSetList.get(mLastLoadedSetCount).hasNext()) {
            mNextPagePending = true;
            mContentSetList.get(mLastLoadedSetCount).getNextPage(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception fatalError) {
                    // The pending flag is also cleared on failure, so a later trigger can try
                    // again.
                    mNextPagePending = false;
                    if (OmsObj.isApiSuccess(omsObj)) {
                        ContentSet nextSet = (ContentSet)omsObj;
                        mContentSetList.add(nextSet);
                        // The page just added becomes the one asked for the next page.
                        mLastLoadedSetCount++;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Cleared even when no request was sent, so paging fires again only when getItem reaches
        // the trigger position again.
        loadNextPage = false;
    }
}

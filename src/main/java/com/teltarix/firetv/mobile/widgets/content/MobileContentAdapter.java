/*
 * Feeds a RecyclerView a list of rows: an optional spotlight row, an optional labeled
 * continue-watching row, a content label, then one row per item across all loaded pages. Positions
 * come from the index helpers, so getItemViewType, getItem and getItemCount must agree with
 * getContinueWatchingIndex and getContentStartingIndex. Binding a content row near the end of a
 * page sets loadNext, and the next content bind calls loadNextContent, which appends the following
 * page and reports the inserted range. The no-argument constructor builds an edit-mode adapter
 * showing one label and placeholder rows.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.inprogress.MobileInProgressWidget;
import com.teltarix.firetv.mobile.widgets.content.label.MobileContentLabelViewHolder;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import java.util.ArrayList;
import java.util.List;

public class MobileContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = MobileContentAdapter.class.getName();
    /**
     * Paging starts when the looked-up item sits this many positions before the end of its page,
     * or at the page's first item for shorter pages.
     */
    private static final int GET_NEXT_INDEX_FACTOR = 10;
    /**
     * Number of placeholder content rows added to the count in edit mode.
     */
    private static final int EDIT_MODE_COUNT = 30;
    private static final int VIEW_TYPE_SPOTLIGHT = 0;
    private final boolean isEditMode;
    private static final int VIEW_TYPE_CONTINUE_WATCHING = 1;
    private static final int VIEW_TYPE_CONTENT = 2;
    private static final int VIEW_TYPE_CONTENT_LABEL = 3;
    /**
     * Pages of content in load order; the constructor's set is page 0 and each successful
     * loadNextContent appends one.
     */
    private List<ContentSet> mContentSetList = new ArrayList<>();
    private final ContentSet mSpotlights;
    private int thumbnailAspectRatio;
    private MovieClipClickHandler movieClipClickHandler;
    private CategoryClipClickHandler categoryClipClickHandler;
    private ContentSet continueWatching;
    /**
     * Index in mContentSetList of the page whose getNextPage is requested next.
     */
    private int lastLoadedContentSetCounter = 0;
    /**
     * Set by getItem when the threshold item is looked up; consumed by the next content bind.
     */
    private boolean loadNext = false;
    /** Set while a page request is out, so the threshold row bound again asks for no second one. */
    private boolean loadingNext = false;
    private boolean showAssetTitle = true;
    private String contentLabel;
    private String continueWatchingLabel;

    public MobileContentAdapter() {
        isEditMode = true;
        mSpotlights = null;
    }

    public MobileContentAdapter(MovieClipClickHandler movieClipClickHandler, CategoryClipClickHandler categoryClipClickHandler, String label, int thumbnailAspectRatio, ContentSet contentSet, ContentSet spotLights, ContentSet continueWatchingSet, String continueWatchingLabel, boolean showTitle) {
        mContentSetList.add(contentSet);
        this.mSpotlights = spotLights;
        this.continueWatching = continueWatchingSet;
        contentLabel = label;
        this.continueWatchingLabel = continueWatchingLabel;
        this.thumbnailAspectRatio = thumbnailAspectRatio;
        this.showAssetTitle = showTitle;
        isEditMode = false;
        this.movieClipClickHandler = movieClipClickHandler;
        this.categoryClipClickHandler = categoryClipClickHandler;
    }

    /**
     * Example with spotlights and continue watching: 0 spotlight, 1 continue-watching label, 2
     * continue-watching row, 3 content label, 4 onward content. Without spotlights, the
     * continue-watching rows move to 0 and 1 and content starts at 3.
     */
    @Override
    public int getItemViewType(int position) {

        // Labels are tested first, so a position is a label before it can be a spotlight or
        // continue-watching row; the content label always sits just before
        // getContentStartingIndex().
        if ((hasContinueWatching() && position == getContinueWatchingIndex() - 1)
                || position == getContentStartingIndex() - 1) {
            return VIEW_TYPE_CONTENT_LABEL;
        } else if (position == getSpotLightIndex() && hasSpotlights()) {
            return VIEW_TYPE_SPOTLIGHT;
        } else if (position == getContinueWatchingIndex() && hasContinueWatching()) {
            return VIEW_TYPE_CONTINUE_WATCHING;
        } else {
            return VIEW_TYPE_CONTENT;
        }

    }

    /**
     * Swaps in a new continue-watching set and returns whether it differs from the old one. Two
     * sets match when their counts match and, item by item, the clips are equal with the same last
     * position. When either set is null, only the same reference counts as unchanged.
     */
    public boolean updateInProgress(ContentSet continueWatching) {

        boolean changed = false;

        boolean hasContinueWatching = hasContinueWatching();

        if (this.continueWatching != null && continueWatching != null) {
            //both valid.
            if (continueWatching.count() != this.continueWatching.count()) {
                changed = true;
            } else {
                for (int i = 0; i != continueWatching.count(); i++) {
                    if (changed) {
                        break;
                    }
                    MovieClip oldclip = (MovieClip) this.continueWatching.item(i);
                    MovieClip newClip = (MovieClip) continueWatching.item(i);

                    if (newClip.equals(oldclip) && oldclip.getLastPosition() == newClip.getLastPosition()) {
                        changed = false;
                    } else {
                        changed = true;
                    }
                }
            }
        } else {
            //either of them not valid.
            if (this.continueWatching != continueWatching) {
                changed = true;
            } else {
                changed = false;
            }
        }
        this.continueWatching = continueWatching;

        // Gaining or losing the row shifts every later position, so the whole list is refreshed;
        // otherwise only the row itself is redrawn.
        if (changed) {
            if (hasContinueWatching() != hasContinueWatching) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(getContinueWatchingIndex());
            }
        }
        return changed;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_CONTENT_LABEL) {

            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_content_list_label, null);
            viewHolder = new MobileContentLabelViewHolder(layoutView);

        } else if (viewType == VIEW_TYPE_CONTENT) {

            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, null);
            viewHolder = new MobileContentViewHolder(movieClipClickHandler, categoryClipClickHandler, layoutView);

        } else if (viewType == VIEW_TYPE_SPOTLIGHT) {

            MobileSpotlightWidget spotlightWidget = new MobileSpotlightWidget(parent.getContext());
            spotlightWidget.setListener(movieClipClickHandler);
            viewHolder = new MobileContentSpotlightViewHolder(spotlightWidget);

        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {

            MobileInProgressWidget inProgressWidget = new MobileInProgressWidget(parent.getContext());
            inProgressWidget.setListener(movieClipClickHandler);
            viewHolder = new MobileContentInProgressViewHolder(inProgressWidget);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position because both kinds of label rows share one view
        // type.
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_CONTENT_LABEL) {
            MobileContentLabelViewHolder viewHolder = (MobileContentLabelViewHolder) holder;

            if (position == getContinueWatchingIndex() - 1) {
                viewHolder.update(continueWatchingLabel);
            } else if (position == getContentStartingIndex() - 1) {
                viewHolder.update(contentLabel);
            } else {
                Log.e(TAG, " Unknown type of VIEW_TYPE_CONTENT_LABEL for position " + position);
            }
        } else if (viewType == VIEW_TYPE_CONTENT) {
            MobileContentViewHolder viewHolder = (MobileContentViewHolder) holder;

            if (isEditMode) {
                viewHolder.updateEditMode(position);
            } else {
                // Acts on a flag set by an earlier getItem, so the request starts one bind after
                // the threshold item is looked up.
                if (loadNext) {
                    loadNextContent();
                }
                // Passes the number of content rows, the total count minus the header rows, along
                // with the item.
                viewHolder.update(getItem(position), getItemCount() - getContentStartingIndex(), showAssetTitle);
            }
        } else if (viewType == VIEW_TYPE_SPOTLIGHT) {
            MobileContentSpotlightViewHolder vh = (MobileContentSpotlightViewHolder) holder;
            vh.update(mSpotlights);
        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {
            MobileContentInProgressViewHolder viewHolder = (MobileContentInProgressViewHolder) holder;
            viewHolder.update(continueWatching, thumbnailAspectRatio);
        }
    }

    /**
     * Maps an adapter position to an item by walking the pages: offset starts at the first content
     * position and grows by each page's count until the position falls inside a page, else null.
     * Example: content starting at 4, pages of 25 and 20; position 33 is past 4+25=29, so it is
     * item 33-29=4 of page 1.
     */
    public OmsObj getItem(int index) {
        int offset = getContentStartingIndex();

        OmsObj omsObj = null;

        for (ContentSet set : mContentSetList) {

            // The threshold is page-relative: with a 25-item page at offset 4, looking up position
            // 4+15=19 sets loadNext, while a page of 10 or fewer triggers at its first item.
            if (index - offset == Math.max(set.count() - GET_NEXT_INDEX_FACTOR, 0)) {

                if (!loadNext) {
                    loadNext = true;
                }

            }

            if (set.count() + offset > index) {
                omsObj = set.item(index - offset);
                break;
            } else {
                offset = offset + set.count();
            }
        }
        return omsObj;
    }

    @Override
    public int getItemCount() {

        // Header rows plus every item from every loaded page; in edit mode, the placeholder items.
        int count = getContentStartingIndex();
        for (ContentSet set : mContentSetList) {
            count = count + set.count();
        }
        // Edit mode has no pages, so its count is the single content label plus the placeholders,
        // 1 + 30 = 31.
        if (isEditMode) {
            count = count + EDIT_MODE_COUNT;
        }

        return count;
    }

    public boolean hasSpotlights() {
        return mSpotlights != null && mSpotlights.count() > 0;
    }

    public boolean hasContinueWatching() {
        return continueWatching != null && continueWatching.count() > 0;
    }

    /**
     * Requests the page after the last loaded one; loadingNext blocks overlapping requests, and
     * hasNext() stops paging at the last page.
     */
    public void loadNextContent() {
        if (!loadingNext && mContentSetList.get(lastLoadedContentSetCounter).hasNext()) {

            loadingNext = true;
            mContentSetList.get(lastLoadedContentSetCounter).getNextPage(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {

                    loadingNext = false;
                    // A failed page is dropped; binding the threshold row again retries it.
                    if (!OmsObj.isApiSuccess(obj)) {
                        return;
                    }
                    // Taken before the page is added, so it is the position of the first new row.
                    int bufferedIndex = getItemCount();
                    ContentSet nextSet = (ContentSet) obj;
                    mContentSetList.add(nextSet);
                    if (mContentSetList.size() > 1) {
                        //if there are more than 1 contentSet.
                        notifyItemRangeInserted(bufferedIndex, nextSet.count());
                    } else {
                        //only the first contentSet.
                        notifyItemRangeInserted(mContentSetList.get(0).count(), nextSet.count());
                    }
                    // Advanced only on success, so the next request continues from the newly added
                    // page.
                    lastLoadedContentSetCounter++;
                }
            });
            // Cleared once the request is sent, so another request waits until getItem reaches a
            // threshold again.
            loadNext = false;
        }
    }

    private int getSpotLightIndex() {
        return hasSpotlights() ? 0 : -1;
    }

    /**
     * Position of the continue-watching row itself, one after its label: 2 with spotlights, 1
     * without, -1 when there is no such row.
     */
    private int getContinueWatchingIndex() {

        int index = -1;

        if (hasContinueWatching()) {

            if (hasSpotlights()) {
                // here 2 index added for title and spotlight
                index = getSpotLightIndex() + 2;
            } else {
                // here 1 index added for title.
                index = 1;
            }

        } else {
            // no continue watching
            index = -1;
        }

        return index;

    }

    /**
     * First content item position: one past whichever header row comes last, plus one for the
     * content label. For example, 4 with both headers, 3 with only continue watching, 2 with only
     * spotlights, 1 with neither.
     */
    public int getContentStartingIndex() {

        int index = 0;

        if (hasContinueWatching()) {
            index = getContinueWatchingIndex() + 1;
        } else if (hasSpotlights()) {
            index = getSpotLightIndex() + 1;
        }

        index++; //title of content is index +1

        return index;
    }

    /**
     * Headers and labels report full span; only content items return false.
     */
    public boolean isFullSpan(int position) {

        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            return false;
        }
        return true;
    }
}

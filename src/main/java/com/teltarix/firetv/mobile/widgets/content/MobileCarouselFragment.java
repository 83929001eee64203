/*
 * Shows a category as a RecyclerView of carousels, optionally topped by a continue-watching row.
 * load() issues up to two requests and counts them in notLoadedCount. Each success calls onLoaded,
 * which builds the adapter only once that count is back to zero. The layout manager's scroll state
 * is kept in mState, filled from the saved bundle or on pause, and reapplied after the adapter is
 * set.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.MobileContentActivity;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.carousel.MobileCarouselAdaptor;

public class MobileCarouselFragment extends AbstractContentFragment implements CategoryClipClickHandler {
    private static final String STATE_KEY = "STATE";

    private ContentSet mContinueWatching;
    private RecyclerView mRecyclerView;
    private Parcelable mState;
    /**
     * Requests still outstanding in the current load(); 0 means the adapter can be built.
     */
    private int notLoadedCount;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before init() and inflation so onLoaded can restore the scroll position once data
        // arrives.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            mState = savedInstanceState.getParcelable(STATE_KEY);
        }
        init();

        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.mobile_carousel_fragment, container, false);

        return mRecyclerView;
    }

    private void load() {
        showProgress(true);

        // Reset here because load() runs again each time the view state is restored.
        notLoadedCount = 0;

        if (mShowContinueWatching) {
            notLoadedCount++;

            Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        notLoadedCount--;
                        mContinueWatching = (ContentSet) obj;
                        onLoaded();
                    } else {
                        ErrorUtils.postWarnError(getContext(), fatal);
                    }
                }
            });
        }

        // Content already cached on the category needs no request. With continue watching pending,
        // the count is 1 at this call, so onLoaded waits for that callback; without it, the
        // adapter is built right away.
        if (mCategory.getContentSet() != null && mCategory.getContentSet().count() > 0) {
            onLoaded();
        } else {
            notLoadedCount++;
            mCategory.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        notLoadedCount--;
                        onLoaded();
                    } else {
                        ErrorUtils.postWarnError(getContext(), fatal);
                    }
                }
            });
        }
    }

    /**
     * Called after each successful request; the zero check makes the last result to arrive, in
     * whichever order, the one that builds the adapter.
     */
    private void onLoaded() {
        if (notLoadedCount == 0) {
            showProgress(false);
            mRecyclerView.setAdapter(new MobileCarouselAdaptor(mCategory, mContinueWatching, this, this));

            if (mState != null){
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mState);
            }
        }
    }

    @Override
    public void categorySelected(Category category, boolean hasChildren) {
        ((MobileContentActivity)getActivity()).showCategory(category, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mRecyclerView != null) {
            // Only the layout manager's scroll state is saved; the content is fetched again by
            // load() after restore.
            outState.putParcelable(STATE_KEY, mRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Starts loading after the view's saved state is applied, on each view creation.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured so that when the view is recreated, onLoaded restores the scroll position even
        // without a saved bundle.
        mState = mRecyclerView.getLayoutManager().onSaveInstanceState();
    }
}

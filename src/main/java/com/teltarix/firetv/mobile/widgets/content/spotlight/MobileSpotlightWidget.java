/*
 * Builds a horizontal spotlight carousel that seems to loop and advances on its own.
 * setSpotlightContent fills the list with a long virtual range that repeats the real clips, starts
 * in its middle and shifts so an item sits centred, and the snap helper keeps items centred after
 * each scroll. Auto-advance is a delayed runnable that scrolls by one item width. It is armed when
 * scrolling goes idle or the window becomes visible, and cancelled on drag, hide or detach.
 */
package com.teltarix.firetv.mobile.widgets.content.spotlight;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * Mobile spotlight widget.
 *
 * The spotlight content is rendered in a horizontal scrollable list.
 *
 **/
public class MobileSpotlightWidget extends LinearLayout {

    /**
     * Virtual item count the adapter reports when there are two or more clips; positions map back
     * to clips by modulo, so the ends are rarely reached.
     */
    public static final int MAX_SIZE = 10000;
    /**
     * Ten seconds (10 × 1000 ms) between going idle and the next automatic step.
     */
    private static final int SCROLL_TIMER = 1000 * 10;

    private ContentSet mSet;
    private RecyclerView mRecyclerView;
    private MovieClipClickHandler mListener;
    private ScrollRunnable mScrollRunnable;

    private class PreloadLinearLayoutManager extends LinearLayoutManager {

        public PreloadLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Lays out one extra spotlight width beyond the visible area so the next image is already
         * bound and loading before it scrolls in.
         */
        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            return UIUtils.getSpotlightWidth();
        }
    }

    public MobileSpotlightWidget(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.mobile_spotlight_widget, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.mobile_spotlight_list);

        LinearLayoutManager horizontalLayoutManager
                = new PreloadLinearLayoutManager(getContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(horizontalLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each automatic smooth scroll also ends idle, which re-arms the timer and so
                // gives a step every interval, while a user drag cancels the pending step.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startScroll();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopScroll();
                }
            }
        });

        // This line ensures that our items are centered on screen
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
    }

    public void setListener(MovieClipClickHandler listener) {
        mListener = listener;
    }

    public void setSpotlightContent(ContentSet set) {
        mSet = set;
        final MobileSpotlightAdapter adapter = new MobileSpotlightAdapter(set, mListener);
        mRecyclerView.setAdapter(adapter);
        if (mSet.count() > 1) {
            // Starting at 5000 (half of 10000) leaves room to scroll either way; with 3 clips,
            // position 5000 shows clip 5000 % 3 = 2.
            mRecyclerView.scrollToPosition(MAX_SIZE / 2);
            // Posting delays the offset shift until the list has laid out at the new position.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Shift by the item offset so that our first item is centered on screen
                    mRecyclerView.scrollBy(-adapter.getItemOffset(getContext()),  0);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }
    
    private void startScroll() {
     // Only support auto-scrolling on non-tablet devices
        if (!UIUtils.isTablet() && mSet != null && mSet.count() >= 2) {
            // Cancelling first keeps at most one step pending, since idle and visibility events
            // can both start the timer.
            stopScroll();
            mScrollRunnable = new ScrollRunnable();
            mRecyclerView.postDelayed(mScrollRunnable, SCROLL_TIMER);
        }
    }
    
    private void stopScroll() {
        if (mScrollRunnable != null) {
            mRecyclerView.removeCallbacks(mScrollRunnable);
        }
        mScrollRunnable = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            startScroll();
        } else {
            stopScroll();
        }
    }

    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Skips the step if the list was detached after the runnable was posted.
            if (mRecyclerView.isAttachedToWindow()) {
                mRecyclerView.smoothScrollBy(((MobileSpotlightAdapter)mRecyclerView.getAdapter()).getItemWidth(getContext()), 0);
            }
        }
    }
}

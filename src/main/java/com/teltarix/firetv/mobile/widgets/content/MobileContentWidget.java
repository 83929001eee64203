/*
 * Shows a vertical grid of content cards or an empty-results message. setContent chooses between
 * the grid and the no-results view, and setAdapters builds a MobileContentAdapter and sets the
 * span count from the card count for the aspect ratio. The span-size lookup and the item
 * decoration read the shared adapter and columnCount fields during layout, so both must match the
 * latest setAdapters call for full-width rows and spacing to line up. setListener has to run
 * before setContent, because the handlers are copied into the adapter when it is built.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.inprogress.MobileInProgressWidget;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

public class MobileContentWidget extends LinearLayout {

    private final LayoutInflater mInflater;

    /**
     * Read by the inner ContentSpanSizeLookup and ContentItemDecoration on every layout pass, so
     * they must always match the adapter attached to the RecyclerView.
     */
    MobileContentAdapter adapter;
    private MovieClipClickHandler movieClipClickHandler;

    private CategoryClipClickHandler categoryClipClickHandler;

    int columnCount;

    public MobileContentWidget(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context,  null);
    }

    public MobileContentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    public MobileContentWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    /**
     * The grid starts with a single span, and setAdapters or the edit-mode branch sets the real
     * count later. Passing null as the item animator turns off change animations.
     */
    private void init(Context context, AttributeSet attrs) {
        mInflater.inflate(R.layout.mobile_content_widget, this, true);

        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        GridLayoutManager glManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        glManager.setSpanSizeLookup(new ContentSpanSizeLookup());
        contentRecyclerView.setLayoutManager(glManager);
        contentRecyclerView.setItemAnimator(null);
        contentRecyclerView.addItemDecoration(new ContentItemDecoration(getResources()));

        // Layout-editor preview path. The aspect ratio is read from the first styleable attribute,
        // with 2 as the default. UIUtils is initialised first because the card-count calls that
        // follow depend on it.
        if (isInEditMode()) {
            UIUtils.init(context);
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MobileContentWidget, 0, 0);
            int aspectRatio = a.getInt(0, 2);
            a.recycle();
            UIUtils.setDefaultAspectRatio(aspectRatio);

            glManager.setSpanCount(UIUtils.getCardCount(aspectRatio));
            columnCount = UIUtils.getCardCount(aspectRatio);

            contentRecyclerView.setAdapter(adapter = new MobileContentAdapter());
        }

    }

    /**
     * Replaces any previous adapter with a new one built from the current click handlers. The
     * content size is the column hint, with 0 passed when contentSet is null, which happens on the
     * continue-watching-only path of setContent. The local columnCount shadows the field, and both
     * receive the same value.
     */
    private void setAdapters(String label, int thumbnailAspectRatio, ContentSet contentSet, ContentSet spotlight,
                             ContentSet continueWatching, boolean showTitle) {

        adapter = new MobileContentAdapter(movieClipClickHandler, categoryClipClickHandler, label, thumbnailAspectRatio,
                contentSet, spotlight, continueWatching, getResources().getString(R.string.continue_watching), showTitle);

        int columnCount = UIUtils.getCardCount(getContext(), thumbnailAspectRatio, contentSet != null ? contentSet.count() : 0);
        this.columnCount = columnCount;

        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        contentRecyclerView.setVisibility(View.VISIBLE);
        // Showing the grid always hides the no-results view here. setContent re-shows it
        // afterwards in the continue-watching-only case.
        findViewById(R.id.mobileContentNoResults).setVisibility(View.GONE);

        GridLayoutManager glManager = ((GridLayoutManager) contentRecyclerView.getLayoutManager());
        glManager.setSpanCount(columnCount);

        contentRecyclerView.setAdapter(adapter);

    }

    /**
     * There are three outcomes. Non-empty content shows only the grid. Empty content that has
     * continue-watching items shows the grid and the no-results view together. Anything else shows
     * only the no-results view. In that last case the previous adapter stays attached to the
     * hidden RecyclerView, so hasContent can still return true.
     */
    public void setContent(String label, int thumbnailAspectRatio, ContentSet contentSet, ContentSet spotlight, ContentSet continueWatching, boolean showTitle, int categoryType) {
        if (contentSet!=null && contentSet.count()!=0)
            setAdapters(label, thumbnailAspectRatio, contentSet, spotlight, continueWatching, showTitle);
        else if (continueWatching!=null && continueWatching.count()>0) {
            setAdapters(label, thumbnailAspectRatio, contentSet, spotlight, continueWatching, showTitle);
            findViewById(R.id.mobileContentNoResults).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.mobileContentNoResults).setVisibility(View.VISIBLE);
            findViewById(R.id.content_frame).setVisibility(View.GONE);
        }

        // favorites category: the empty text can be overridden by a channel option
        if (categoryType == 3) {
            String noResultsTextOverride = Channel.getInstance().getOptionString("empty_favorites_text");
            // The override is ignored when it is null, empty or the literal string "null".
            // Otherwise it replaces the no-results text, whichever branch ran above.
            if (noResultsTextOverride != null && !noResultsTextOverride.isEmpty() && !"null".equals(noResultsTextOverride))
                ((TextView) findViewById(R.id.mobileContentNoResultsTextView)).setText(noResultsTextOverride);
        }

    }

    /**
     * Returns true only when an adapter is attached and reports at least one item.
     */
    public boolean hasContent() {
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        return contentRecyclerView.getAdapter()!=null && contentRecyclerView.getAdapter().getItemCount()>0;
    }

    /**
     * Precondition: setContent must already have attached a MobileContentAdapter. The result is
     * whatever that adapter's updateInProgress returns.
     */
    public boolean updateInProgress(ContentSet inProgress) {
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        MobileContentAdapter mobileContentAdapter = (MobileContentAdapter) contentRecyclerView.getAdapter();
        return mobileContentAdapter.updateInProgress(inProgress);
    }

    public void setListener(MovieClipClickHandler movieClipClickHandler, CategoryClipClickHandler categoryClipClickHandler) {
        this.movieClipClickHandler = movieClipClickHandler;
        this.categoryClipClickHandler = categoryClipClickHandler;
    }

    /**
     * Adds spacing only to ordinary content cards. Spotlight widgets, label rows and in-progress
     * widgets get zero offsets.
     */
    private class ContentItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public ContentItemDecoration(Resources resources) {
            space = (int) resources.getDimension(R.dimen.mobile_content_items_spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (!(view instanceof MobileSpotlightWidget || view.getId() == R.id.mobile_content_label_view_holder || view instanceof MobileInProgressWidget)) {
                outRect.left = space;
                outRect.bottom = space;
                // position counts from the first content card. Every card gets a left and bottom
                // inset, and cards in the last column also get a right inset. For example, with
                // columnCount 3 and content starting at adapter index 2, adapter positions 4, 7
                // and 10 become 2, 5 and 8, where (position + 1) % 3 == 0. A lone content item
                // always gets a right inset.
                int position = parent.getChildAdapterPosition(view) - adapter.getContentStartingIndex();

                if ((adapter.getItemCount() - adapter.getContentStartingIndex() == 1)
                        || (position >= 0 && (position + 1) % columnCount == 0)) {
                    outRect.right = space;
                }
            }
        }
    }

    /**
     * Items the adapter marks as full span take every column, for example all 4 in a 4-column
     * grid. All other items take one.
     */
    private class ContentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return adapter.isFullSpan(position) ? columnCount : 1;
        }
    }

}

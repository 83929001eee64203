/*
 * Adapter for one horizontal carousel row of poster tiles, showing at most MAX_SIZE items from a
 * ContentSet. Each bind forwards the item, both click handlers and the title flag to the tile. It
 * then sets spacing padding on the left of every tile and on the right of the last one.
 */
package com.teltarix.firetv.mobile.widgets.content.carousel;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

public class MobileCarouselRowAdaptor extends RecyclerView.Adapter<MobileCarouselPosterWidget.ViewHolder> {

    public static final int MAX_SIZE = 10;

    private final CategoryClipClickHandler mCategoryClipClickHandler;
    private final MovieClipClickHandler mMovieClipClickHandler;
    private final ContentSet mContentSet;
    private boolean showAssetTitle = true;

    public MobileCarouselRowAdaptor(ContentSet contentSet, MovieClipClickHandler movieClipClickHandler, CategoryClipClickHandler categoryClipClickHandler, boolean showAssetTitle) {
        this.mContentSet = contentSet;
        this.mMovieClipClickHandler = movieClipClickHandler;
        this.mCategoryClipClickHandler = categoryClipClickHandler;
        this.showAssetTitle = showAssetTitle;
    }

    @Override
    public MobileCarouselPosterWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MobileCarouselPosterWidget.ViewHolder(new MobileCarouselPosterWidget(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(MobileCarouselPosterWidget.ViewHolder holder, int position) {
        // Because getItemCount never exceeds the set's count, the modulo leaves position unchanged
        // here. A set with a zero count never reaches this line, because getItemCount is then 0.
        holder.update(mContentSet.item(position % mContentSet.count()), mMovieClipClickHandler, mCategoryClipClickHandler, showAssetTitle);
        int padding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.mobile_carousel_spacing);
        // Only the last tile, position getItemCount() - 1, gets right padding, so the row ends
        // with the same gap it starts with.
        holder.itemView.setPadding(padding, 0, position==getItemCount()-1?padding:0, 0);
    }

    /**
     * Caps the row length. A set of 25 items shows 10, 4 items show 4, and a null set shows none.
     */
    @Override
    public int getItemCount() {
        if (mContentSet == null)
            return 0;
        else if (mContentSet.count() < MAX_SIZE)
            return mContentSet.count();
        else
            return MAX_SIZE;
    }

}

/*
 * Feeds a vertical carousel screen for one category. An optional spotlight row and an optional
 * continue-watching row come first, followed by one horizontal row per subcategory. viewTypes is
 * built once in the constructor and records which header rows exist and in what order.
 * getItemViewType, onBindViewHolder and getItemCount all use its size as the offset of the first
 * subcategory row.
 */
package com.teltarix.firetv.mobile.widgets.content.carousel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.MobileContentSpotlightViewHolder;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import java.util.ArrayList;

public class MobileCarouselAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SPOTLIGHT = 0;
    private static final int VIEW_TYPE_CONTINUE_WATCHING = 1;
    private static final int VIEW_TYPE_SUBCATEGORY = 2;

    private final MovieClipClickHandler mMovieClipClickHandler;
    private final CategoryClipClickHandler mCategoryClipClickHandler;
    private final ContentSet mContinueWatching;
    private final Category mCategory;

    /**
     * Holds only header row types, with spotlight before continue watching and each at most once.
     * Nothing changes it after the constructor.
     */
    private ArrayList<Integer> viewTypes;

    public MobileCarouselAdaptor(Category category, ContentSet continueWatching,
                                 CategoryClipClickHandler categoryClipClickHandler,
                                 MovieClipClickHandler movieClipClickHandler) {
        mCategory = category;
        mContinueWatching = continueWatching;
        this.mCategoryClipClickHandler = categoryClipClickHandler;
        this.mMovieClipClickHandler = movieClipClickHandler;
        viewTypes = new ArrayList<>();
        // A header is added only when its set is non-null and has at least one item.
        if (mCategory.getSpotlightSet()!=null && mCategory.getSpotlightSet().count()>0)
            viewTypes.add(VIEW_TYPE_SPOTLIGHT);
        if (mContinueWatching!=null && mContinueWatching.count()>0)
            viewTypes.add(VIEW_TYPE_CONTINUE_WATCHING);
    }

    /**
     * Any position past the headers is a subcategory row. With both headers, position 0 is
     * spotlight, 1 is continue watching, and 2 onward are subcategories.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= viewTypes.size())
            return VIEW_TYPE_SUBCATEGORY;
        else
            return viewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType==VIEW_TYPE_SPOTLIGHT) {
            MobileSpotlightWidget widget = new MobileSpotlightWidget(parent.getContext());
            // The spotlight takes the parent RecyclerView's layout width and wraps its own height.
            widget.setLayoutParams(new ViewGroup.LayoutParams(parent.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT));
            widget.setListener(mMovieClipClickHandler);
            return new MobileContentSpotlightViewHolder(widget);
        }  else if (viewType==VIEW_TYPE_CONTINUE_WATCHING) {
            // Inflated with a null root, so the inflater does not apply layout params from the
            // row's root element.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_carousel_inprogress_row, null);
            MobileCarouselInProgressViewHolder holder = new MobileCarouselInProgressViewHolder(v);
            holder.setListener(mMovieClipClickHandler);
            return holder;
        } else {
            // Every other view type gets a subcategory row widget wired with both click handlers.
            MobileCarouselRowWidget widget = new MobileCarouselRowWidget(parent.getContext(), mCategoryClipClickHandler, mMovieClipClickHandler);
            return new MobileCarouselRowWidget.ViewHolder(widget);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType==VIEW_TYPE_SPOTLIGHT)
            ((MobileContentSpotlightViewHolder) holder).update(mCategory.getSpotlightSet());
        else if (viewType==VIEW_TYPE_CONTINUE_WATCHING) {
            ((MobileCarouselInProgressViewHolder)holder).update(mContinueWatching, mCategory.getThumbnailAspectRatio());
        } else if (viewType==VIEW_TYPE_SUBCATEGORY){
            // The index is shifted past the headers. With two headers, position 5 binds
            // subcategory index 3. Odd indices pass true as the second argument to update.
            int subcategoryIndex = position - viewTypes.size();
            Category subcategory = (Category) mCategory.getCategorySet(false).item(subcategoryIndex);
            ((MobileCarouselRowWidget.ViewHolder)holder).update(subcategory, subcategoryIndex % 2==1);

        }
    }

    /**
     * Header count plus subcategory count. getCategorySet(false) is queried both here and at bind
     * time, so the two results must agree for subcategory indices to stay in range.
     */
    @Override
    public int getItemCount() {
        return viewTypes.size() + mCategory.getCategorySet(false).count();
    }

}

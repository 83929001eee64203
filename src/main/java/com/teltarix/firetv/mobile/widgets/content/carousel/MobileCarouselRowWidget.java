/*
 * Builds one carousel row as a vertical pair: a tappable title above a horizontal RecyclerView of
 * the sub-category's items. The row's views are created once in the constructor. ViewHolder.update
 * rebinds the row: it records the sub-category in mCategory, sets the title and background, and
 * either gives the loaded content set to a MobileCarouselRowAdaptor or starts a load and shows the
 * result when it succeeds. The title's click listener and the load callback both read mCategory,
 * so each acts on whichever sub-category the row was last bound to.
 */
package com.teltarix.firetv.mobile.widgets.content.carousel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * One carousel row: the sub-category's title (a tap opens it) over its clips side by side. Odd
 * rows are a shade lighter. A sub-category whose clips are not loaded yet is loaded first.
 */
public class MobileCarouselRowWidget extends LinearLayout {

	/**
	 * Receives title taps and is also passed to every adaptor; when it is null, title taps do
	 * nothing.
	 */
	private final CategoryClipClickHandler mCategoryClipClickHandler;
	/**
	 * The row itself does not use this handler; it only passes it on to each adaptor for clip
	 * taps.
	 */
	private final MovieClipClickHandler mMovieClipClickHandler;
	private final TextView mTitle;
	private final RecyclerView mList;
	/**
	 * Null until the first update, so a title tap before binding does nothing.
	 */
	private Category mCategory;

	public MobileCarouselRowWidget(Context context, CategoryClipClickHandler categoryClipClickHandler, MovieClipClickHandler movieClipClickHandler) {
		super(context);
		mCategoryClipClickHandler = categoryClipClickHandler;
		mMovieClipClickHandler = movieClipClickHandler;
		setOrientation(VERTICAL);
		// The row takes RecyclerView.LayoutParams because it is itself the item view of an outer
		// RecyclerView, wrapped by ViewHolder.
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int pad = UIUtils.dp(8);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(UIUtils.getCardTextColor());
		// The left inset is twice the padding: 16dp on the left and 8dp on the other sides.
		mTitle.setPadding(pad * 2, pad, pad, pad);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mList = new RecyclerView(context);
		mList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		mList.setPadding(0, 0, 0, pad);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCategory != null && mCategoryClipClickHandler != null) {
					// The second argument tells the handler whether this sub-category has
					// sub-categories of its own.
					mCategoryClipClickHandler.categorySelected(mCategory, mCategory.hasSubCategories(false, false));
				}
			}
		});
	}

	private void update(final Category subcategory, boolean odd) {
		mCategory = subcategory;
		mTitle.setText(subcategory.getLabel());
		int background = UIUtils.getCardBackgroundColor();
		// Rows alternate colour: odd rows get a lighter shade of the card background with factor
		// 0.05, and even rows keep the plain card background.
		setBackgroundColor(odd ? CustomColorUtils.getLighterShade(background, 0.05F) : background);
		if (subcategory.getContentSet() != null) {
			show(subcategory);
		} else {
			// Clearing the adapter first keeps a recycled row from showing the previous
			// sub-category's clips while this one loads.
			mList.setAdapter(null);
			subcategory.load(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					// The row may have been rebound to another sub-category meanwhile.
					if (mCategory == subcategory && OmsObj.isApiSuccess(obj)) {
						// After a failed load the list stays empty until the row is bound again.
						show(subcategory);
					}
				}
			});
		}
	}

	/**
	 * A new adaptor is built on every call, so rebinding never reuses the previous sub-category's
	 * adaptor.
	 */
	private void show(Category subcategory) {
		mList.setAdapter(new MobileCarouselRowAdaptor(subcategory.getContentSet(), mMovieClipClickHandler, mCategoryClipClickHandler,
				subcategory.showCategoryAssetTitles()));
	}

	/**
	 * The constructor accepts only a MobileCarouselRowWidget, so the cast in update always holds.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(MobileCarouselRowWidget widget) {
			super(widget);
		}

		public void update(Category subcategory, boolean odd) {
			((MobileCarouselRowWidget) itemView).update(subcategory, odd);
		}
	}
}

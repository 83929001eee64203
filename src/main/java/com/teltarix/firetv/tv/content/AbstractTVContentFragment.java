/*
 * newInstance picks the concrete screen for a category and stores the category and spotlight flag
 * as arguments under "category" and "show_spotlights". Subclasses fill mCategory, mShowSpotlights
 * and mGrid, and onResume moves focus into the grid.
 */
package com.teltarix.firetv.tv.content;

import android.os.Bundle;
import android.support.v17.leanback.widget.VerticalGridView;

import com.cisco.infinitevideo.api.Category;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.tv.content.table.TvContentTableFragment;
import com.teltarix.firetv.tv.search.TVSearchFragment;

/**
 * Base of the TV screens that show a category: the search screen for the search system
 * category, the content table for any other.
 */
public abstract class AbstractTVContentFragment extends AbstractTVFragment {

	protected Category mCategory;
	protected boolean mShowSpotlights;
	protected VerticalGridView mGrid;

	public static AbstractTVContentFragment newInstance(Category category, boolean showHeader) {
		// Only category type 2 gets the search screen; every other type gets the content table.
		AbstractTVContentFragment fragment = category.getCategoryType() == 2 ? new TVSearchFragment() : new TvContentTableFragment();
		Bundle args = new Bundle();
		args.putParcelable("category", category);
		args.putBoolean("show_spotlights", showHeader);
		fragment.setArguments(args);
		return fragment;
	}

	public Category getCategory() {
		return mCategory;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only when nothing in the view holds focus: the grid is tried first, and if it
		// refuses, the root view takes focus.
		if (mGrid != null && getView() != null && !getView().hasFocus() && !mGrid.requestFocus()) {
			getView().requestFocus();
		}
	}
}

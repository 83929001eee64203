/*
 * Inflates a VerticalGridView and feeds it a single adapter whose positions split into an optional
 * spotlight row, then rows of clips, then one text entry per sub-category. init fills the clip and
 * sub-category lists from the category and starts paging in more clips, which are appended to
 * mClips, with the grid refreshed as each page arrives. The adapter reads the lists and flags live
 * on every call, so they may change only together with a notifyDataSetChanged. Binding the
 * spotlight row switches the activity's spotlight video overlay on, and init switches it off when
 * no spotlights show.
 */
package com.teltarix.firetv.tv.content.table;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.content.spotlights.TvSpotlightWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A category on the TV screen: its spotlights on top (when shown), then its clips in rows of
 * R.integer.row_cell_count cells, then one entry per sub-category.
 */
public class TvContentTableWidget extends FrameLayout {

	/**
	 * View types: when spotlights show they take position 0, then come the clip rows, then the
	 * sub-category entries.
	 */
	private static final int TYPE_SPOTLIGHTS = 0;
	private static final int TYPE_CLIPS = 1;
	private static final int TYPE_CATEGORY = 2;

	private final VerticalGridView mGrid;
	/**
	 * Cells per clip row, read once from resources.
	 */
	private final int mRowCellCount;
	private Category mCategory;
	private boolean mShowSpotlights;
	private final List<MovieClip> mClips = new ArrayList<>();
	private final List<Category> mSubCategories = new ArrayList<>();

	public TvContentTableWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tv_content_table_widget, this, true);
		mGrid = (VerticalGridView) findViewById(R.id.tv_content_table_widget_grid);
		mRowCellCount = getResources().getInteger(R.integer.row_cell_count);
	}

	/**
	 * Called on each resume; the rows are rebuilt from the category's current content.
	 */
	public void init(Category category, boolean showSpotlights) {
		mCategory = category;
		// Spotlights show only when asked for and the category has a non-empty spotlight set, so
		// the adapter never reserves position 0 for an empty row.
		mShowSpotlights = showSpotlights && category.getSpotlightSet(false) != null && category.getSpotlightSet(false).count() > 0;
		mClips.clear();
		ContentSet content = category.getContentSet();
		for (int i = 0; content != null && i < content.count(); i++) {
			// Items that are not clips are skipped, so only clips count toward the rows.
			if (content.item(i) instanceof MovieClip) {
				mClips.add((MovieClip) content.item(i));
			}
		}
		// Paging starts from the first page's own cursor; a chain started for an earlier category
		// stops adding once mCategory changes.
		loadMore(category, content);
		if (!mShowSpotlights && getContext() instanceof AbstractTVActivity) {
			((AbstractTVActivity) getContext()).getVideoProxy().disableSpotlightOverlay();
		}
		mSubCategories.clear();
		ContentSet children = category.getCategorySet(false);
		for (int i = 0; children != null && i < children.count(); i++) {
			mSubCategories.add((Category) children.item(i));
		}
		// The adapter is created once; later calls to init reuse it and just refresh it.
		if (mGrid.getAdapter() == null) {
			mGrid.setAdapter(new Adapter());
		} else {
			mGrid.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Adds the category's further pages of clips as they come.
	 */
	private void loadMore(final Category category, ContentSet page) {
		if (page != null && page.hasNext()) {
			page.getNextPage(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					// Pages that arrive after the widget has moved to another category are
					// dropped, and a failed page ends the chain.
					if (category == mCategory && OmsObj.isApiSuccess(obj)) {
						ContentSet next = (ContentSet) obj;
						for (int i = 0; i < next.count(); i++) {
							mClips.add((MovieClip) next.item(i));
						}
						mGrid.getAdapter().notifyDataSetChanged();
						// Calls itself with the page just received, so pages load one after
						// another until hasNext is false.
						loadMore(category, next);
					}
				}
			});
		}
	}

	private int clipRows() {
		// Ceiling division: 11 clips at 5 per row gives (11 + 4) / 5 = 3 rows, and zero clips give
		// zero rows.
		return (mClips.size() + mRowCellCount - 1) / mRowCellCount;
	}

	private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			if (mShowSpotlights && position == 0) {
				return TYPE_SPOTLIGHTS;
			}
			// The offset is one when spotlights take position 0; for example, with spotlights and
			// 3 clip rows, positions 1 to 3 are clip rows and 4 onward are sub-categories.
			return position - (mShowSpotlights ? 1 : 0) < clipRows() ? TYPE_CLIPS : TYPE_CATEGORY;
		}

		@Override
		public int getItemCount() {
			return (mShowSpotlights ? 1 : 0) + clipRows() + mSubCategories.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			if (viewType == TYPE_SPOTLIGHTS) {
				view = new TvSpotlightWidget(getContext());
			} else if (viewType == TYPE_CLIPS) {
				view = new TvContentTableWidgetRow(getContext());
			} else {
				TextView entry = new TextView(getContext());
				entry.setTextColor(Color.WHITE);
				entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				// This padding is in raw pixels, not dp.
				entry.setPadding(16, 24, 16, 24);
				entry.setFocusable(true);
				entry.setBackgroundResource(R.drawable.tv_focus_background);
				view = entry;
			}
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			// Index counted after the spotlight row, shared by the clip rows and the sub-category
			// entries.
			int index = position - (mShowSpotlights ? 1 : 0);
			if (type == TYPE_SPOTLIGHTS) {
				TvSpotlightWidget spotlights = (TvSpotlightWidget) holder.itemView;
				spotlights.init(mCategory, false);
				// Turns the overlay on only when the spotlight widget can play spotlight video.
				if (spotlights.supportsSpotlightVideo() && getContext() instanceof AbstractTVActivity) {
					((AbstractTVActivity) getContext()).getVideoProxy().enableSpotlightOverlay();
				}
			} else if (type == TYPE_CLIPS) {
				((TvContentTableWidgetRow) holder.itemView).init(mClips, mCategory.showCategoryAssetTitles(), index * mRowCellCount, mRowCellCount);
			} else {
				// Clip rows come first: with spotlights and 3 clip rows, position 5 gives index 4,
				// which is sub-category 1.
				final Category category = mSubCategories.get(index - clipRows());
				((TextView) holder.itemView).setText(category.getLabel());
				// The listener is set on every bind, so a recycled entry always sends the category
				// it now shows.
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TvIntent.sendCategorySelected(getContext(), category, true);
					}
				});
			}
		}
	}
}

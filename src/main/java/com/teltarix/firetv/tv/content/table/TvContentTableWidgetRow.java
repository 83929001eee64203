package com.teltarix.firetv.tv.content.table;

import android.content.Context;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.tv.content.TvContentItemWidget;

import java.util.List;

/**
 * One row of the content table; its cells are its direct children.
 */
public class TvContentTableWidgetRow extends LinearLayout {

	public TvContentTableWidgetRow(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	/**
	 * Adds the clip's cell, sized to one of cellsPerRow.
	 */
	public void add(MovieClip clip, int cellsPerRow, boolean showAssetTitles) {
		TvContentItemWidget cell = new TvContentItemWidget(getContext());
		cell.updateThumbnailSize(cellsPerRow, clip.getThumbnailAspectRatio(), 0.95);
		cell.update(clip);
		cell.showAssetTitles(showAssetTitles);
		addView(cell);
	}

	public void init(List<MovieClip> set, boolean showAssetTitles, int offset, int count) {
		// Rows are recycled, so cells from the previous binding are removed first.
		removeAllViews();
		// Stops after count cells or at the end of the list. With 10 clips, offset 8 and count 4,
		// only 2 cells are added.
		for (int i = offset; i < offset + count && i < set.size(); i++) {
			// Cell size comes from count, not from the number of cells added, so a short last row
			// keeps the same cell size.
			add(set.get(i), count, showAssetTitles);
		}
	}
}

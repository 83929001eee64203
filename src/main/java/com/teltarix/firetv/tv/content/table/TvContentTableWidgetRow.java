package com.teltarix.firetv.tv.content.table;

import android.content.Context;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.tv.content.TvContentItemWidget;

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
}

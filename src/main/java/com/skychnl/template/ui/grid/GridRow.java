/*
 * Builds the older category screen's rows, reusing a recycled view when one is given. fill()
 * clears the row's item strip and adds one focusable thumbnail per MovieClip. A sub-category whose
 * clips are not loaded yet is shown empty first. It is refilled when its load succeeds, but only
 * if the row still belongs to that category.
 */
package com.skychnl.template.ui.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.legacy.category.FragmentBase;

/**
 * Builds the rows of the older category screen: a featured row of spotlights and one row per
 * sub-category (title, play-all button and the clips' thumbnails). A tap on a clip opens its
 * details.
 */
public class GridRow {

	public View loadFeatured(Activity activity, ContentSet spotlights, View convertView) {
		// A recycled row keeps its old items until fill() clears them.
		View row = row(activity, convertView);
		((TextView) row.findViewById(R.id.grid_row_title)).setText("");
		// The spotlight mode hides play-all and asks for the spotlight image at the wide size.
		fill(activity, row, spotlights, true);
		return row;
	}

	public View getGridRow(final Activity activity, ContentSet categories, int index, View convertView, FragmentBase fragment) {
		final View row = row(activity, convertView);
		final Category category = (Category) categories.item(index);
		((TextView) row.findViewById(R.id.grid_row_title)).setText(category.getLabel());
		// The tag records which category the row currently shows, and the load callback compares
		// against it.
		row.setTag(category);
		if (category.getContentSet() != null) {
			fill(activity, row, category.getContentSet(), false);
		} else {
			// Passing null clears leftovers from a recycled row and hides play-all until the load
			// returns.
			fill(activity, row, null, false);
			category.load(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					// The row may have been recycled for another category meanwhile.
					if (row.getTag() == category && OmsObj.isApiSuccess(obj)) {
						fill(activity, row, category.getContentSet(), false);
					}
				}
			});
		}
		return row;
	}

	private View row(Activity activity, View convertView) {
		return convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.grid_row, null);
	}

	private void fill(final Activity activity, View row, final ContentSet clips, boolean spotlights) {
		LinearLayout items = (LinearLayout) row.findViewById(R.id.grid_row_items);
		// Old thumbnails must be removed first, because the row view may be a recycled one.
		items.removeAllViews();
		View playAll = row.findViewById(R.id.play_all_btn);
		// Play-all is visible only for sub-category rows that have at least one item.
		playAll.setVisibility(!spotlights && clips != null && clips.count() > 0 ? View.VISIBLE : View.GONE);
		if (clips == null) {
			return;
		}
		playAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play-all plays the set's first item.
				App.startVideo(activity, (MovieClip) clips.item(0), true, false);
			}
		});
		// The dimension is read in pixels and sets the width of a regular thumbnail.
		int width = activity.getResources().getDimensionPixelSize(R.dimen.grid_row_item_width);
		for (int i = 0; i < clips.count(); i++) {
			// Items that are not clips get no thumbnail, so the strip can hold fewer views than
			// count().
			if (!(clips.item(i) instanceof MovieClip)) {
				continue;
			}
			final MovieClip clip = (MovieClip) clips.item(i);
			AsyncImageView image = new AsyncImageView(activity);
			image.setFocusable(true);
			image.setBackgroundResource(R.drawable.tv_focus_background);
			image.setPadding(4, 4, 4, 4);
			if (spotlights) {
				image.setImageBitmapAsync(clip, clip.getSpotlightUrl());
			} else {
				image.setImageBitmapAsync(clip);
			}
			image.setContentDescription(clip.getTitle());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.startDetail(activity, clip);
				}
			});
			// Example: a width of 320 gives 640x320 for a spotlight (2:1) and 320x180 for a clip
			// (320*9/16 with integer division, 16:9).
			items.addView(image, new LinearLayout.LayoutParams(spotlights ? width * 2 : width, spotlights ? width : width * 9 / 16));
		}
	}
}

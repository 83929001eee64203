/*
 * Shows a heading with the label of system category 3, fetches the favourite list, and once it
 * arrives fills rows of row_cell_count cells under the heading inside a scroll view. When the call
 * fails or the list is empty, the heading becomes the channel's empty_favorites_text option, or
 * the app's content_empty string when that option is missing or empty.
 */
package com.teltarix.firetv.tv.favorites;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.content.table.TvContentTableWidgetRow;

/**
 * The user's favourites on the TV screen, in rows of cells; the channel's empty text when there
 * are none (or no user is signed in).
 */
public class TvFavoritesFragment extends AbstractTvFavoritesFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		int pad = UIUtils.dp(48);
		ScrollView root = new ScrollView(getContext());
		final LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setPadding(pad, pad * 2, pad, pad);
		root.addView(rows);
		final TextView label = new TextView(getContext());
		label.setTextColor(Color.WHITE);
		label.setTextSize(24);
		label.setText(Channel.getInstance().getSystemCategory(3).getLabel());
		rows.addView(label);
		Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (!isAdded()) {
					return;
				}
				// A result that is not an API success is handled the same as having no favourites.
				ContentSet favorites = OmsObj.isApiSuccess(obj) ? (ContentSet) obj : null;
				if (favorites == null || favorites.count() == 0) {
					String empty = Channel.getInstance().getOptionString("empty_favorites_text");
					label.setText(empty != null && !empty.isEmpty() ? empty : getString(R.string.content_empty));
					return;
				}
				int cells = getResources().getInteger(R.integer.row_cell_count);
				TvContentTableWidgetRow row = null;
				for (int i = 0; i < favorites.count(); i++) {
					// A new row starts every cells items. With 4 cells and 10 favourites the rows
					// hold 4, 4 and 2, and the last row keeps the full cell size because each add
					// is given cells.
					if (i % cells == 0) {
						row = new TvContentTableWidgetRow(getContext());
						rows.addView(row);
					}
					row.add((MovieClip) favorites.item(i), cells, true);
				}
				// Focus goes into the rows only when they hold none, now that the cells exist to
				// take it.
				if (!rows.hasFocus()) {
					rows.requestFocus();
				}
			}
		});
		return root;
	}
}

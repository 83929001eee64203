/*
 * Adds an episode list to the details page. After the parent's onResume sets up the buttons,
 * loadAdditionData fetches the series' further data. On success, each clip from getSetPlaylist
 * becomes a tappable text row in mobile_details_episodes that plays the episode full screen. The
 * list is rebuilt on every resume.
 */
package com.teltarix.firetv.mobile.widgets.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * The phone's details page of a series (an episodic clip): the series' details over its episodes,
 * loaded with the series' further data; a tap on an episode plays it.
 */
public class MobileSeriesFragment extends MobileDetailsFragment {

	@Override
	public void onResume() {
		// super runs first so the button setup and loads happen as on any details page; the
		// episode load below runs whether or not the user is logged in.
		super.onResume();
		final MovieClip series = getMovieClip();
		series.loadAdditionData(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// Skipped when the view was destroyed before the reply arrived.
				if (mRoot != null && OmsObj.isApiSuccess(obj)) {
					showEpisodes(series.getSetPlaylist());
				}
			}
		});
	}

	private void showEpisodes(ContentSet episodes) {
		LinearLayout list = (LinearLayout) mRoot.findViewById(R.id.mobile_details_episodes);
		// Clearing first keeps repeated resumes from duplicating the rows.
		list.removeAllViews();
		// The spacing dimension serves both as the row padding (doubled on the left) and as the
		// gap below each row.
		int pad = getResources().getDimensionPixelSize(R.dimen.mobile_content_items_spacing);
		for (int i = 0; i < episodes.count(); i++) {
			// The cast assumes every item in the playlist is a MovieClip.
			final MovieClip episode = (MovieClip) episodes.item(i);
			TextView row = new TextView(getContext());
			// Each row shows two lines: the title, then the duration text.
			row.setText(episode.getTitle() + "\n" + episode.getDurationText());
			row.setTextColor(UIUtils.getCardTextColor());
			row.setBackgroundColor(UIUtils.getCardBackgroundColor());
			row.setPadding(pad * 2, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMovieClipClicked(episode, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = pad;
			list.addView(row, params);
		}
	}
}

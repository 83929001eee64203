/*
 * Lays out a row of recent channel buttons above a TVGridView that takes the rest of the height.
 * It then asks EpgObtainer for the channel map and hands it to the grid once it arrives. The
 * fragment is the grid's click handler: clicks from the recent buttons and from the grid both come
 * back to onMovieClipClicked, which forwards only details and full-screen playback through
 * TvIntent. onDestroyView clears the grid's rows.
 */
package com.teltarix.firetv.tv.epg;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.TvIntent;

import java.util.SortedSet;

/**
 * The full-screen programme guide of the TV screen (system category 8): the recently watched
 * channels, then the guide grid. A pick plays the channel or opens the programme's details.
 */
public class TVGridFragment extends AbstractTVFragment {

	private TVGridView mGrid;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		int pad = UIUtils.dp(48);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad * 2, pad, pad, pad / 2);
		LinearLayout recent = new LinearLayout(getContext());
		root.addView(recent);
		// The recent row stays empty when the host is not a TVContentActivity.
		if (getActivity() instanceof TVContentActivity) {
			for (final EpgChannel channel : ((TVContentActivity) getActivity()).getRecentChannels()) {
				Button button = new Button(getContext());
				button.setText(channel.getChannelNumber() + " " + channel.getTitle());
				button.setTextColor(Color.WHITE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMovieClipClicked(channel, ACTION.PLAYBACK_FULL_SCREEN);
					}
				});
				recent.addView(button);
			}
		}
		mGrid = new TVGridView(getContext());
		mGrid.setVisibleChannelCount(6);
		// A height of 0 with weight 1 gives the grid whatever height the recent row leaves.
		root.addView(mGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		EpgObtainer.getInstance(getContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
			@Override
			public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
				// The channel map can arrive after the view is gone, and isAdded skips setUp then.
				// The grid loads each channel's programmes itself, so onProgramsAvailable has
				// nothing to do here.
				if (isAdded()) {
					mGrid.setUp(getContext(), channels, TVGridFragment.this);
				}
			}

			@Override
			public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
			}
		}, false);
		return root;
	}

	@Override
	public void onMovieClipClicked(MovieClip item, ACTION action) {
		// HIGHLIGHT, which the grid sends whenever a cell takes focus, is dropped here, so moving
		// through the guide sends nothing.
		if (action == ACTION.DETAILS || action == ACTION.PLAYBACK_FULL_SCREEN) {
			TvIntent.sendMovieClipSelected(getContext(), item, action);
		}
	}

	@Override
	public void onDestroyView() {
		mGrid.onDestory();
		super.onDestroyView();
	}
}

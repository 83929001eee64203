package com.teltarix.firetv.tv.epg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.tv.TvIntent;

import java.util.SortedSet;

/**
 * The full-screen programme guide of the TV screen (system category 8).
 */
public class TVGridFragment extends AbstractTVFragment {

	private TVGridView mGrid;

	public TVGridFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mGrid = new TVGridView(getContext());
		EpgObtainer.getInstance(getContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
			@Override
			public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
				if (isAdded()) {
					mGrid.setUp(getContext(), channels, new com.teltarix.firetv.mobile.widgets.MovieClipClickHandler() {
						@Override
						public void onMovieClipClicked(com.cisco.infinitevideo.api.MovieClip item, ACTION action) {
							if (action == ACTION.DETAILS || action == ACTION.PLAYBACK_FULL_SCREEN) {
								TvIntent.sendMovieClipSelected(getContext(), item, action);
							}
						}
					});
				}
			}

			@Override
			public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
			}
		}, false);
		return mGrid;
	}

	@Override
	public void onDestroyView() {
		mGrid.onDestory();
		super.onDestroyView();
	}
}

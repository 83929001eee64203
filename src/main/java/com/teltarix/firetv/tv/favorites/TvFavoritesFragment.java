package com.teltarix.firetv.tv.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;

/**
 * The user's favourites on the TV screen.
 */
public class TvFavoritesFragment extends AbstractTvFavoritesFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		TextView view = new TextView(getContext());
		view.setText(Channel.getInstance().getSystemCategory(3).getLabel());
		return view;
	}
}

package com.teltarix.firetv.mobile.widgets.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltarix.firetv.mobile.UIUtils;

/**
 * The phone's details page of a series (an episodic clip).
 */
public class MobileSeriesFragment extends AbstractMobileDetailsFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		init();
		TextView view = new TextView(getContext());
		view.setText(getMovieClip().getTitle() + "\n" + getMovieClip().getDescription());
		view.setClickable(true);
		UIUtils.updateBackground(view, getActivity());
		return view;
	}
}

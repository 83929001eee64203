package com.teltarix.firetv.tv.authorization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;

/**
 * The TV login screen.
 */
public class TVLoginAuthorizationFragment extends AbstractTVAuthorizationFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Category category = getArguments().getParcelable(ARG_CATEGORY);
		TextView view = new TextView(getContext());
		view.setText(category.getLabel());
		view.setFocusable(true);
		return view;
	}
}

package com.teltarix.firetv.common.grid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.teltarix.firetv.AbstractMobileFragment;

/**
 * The phone's programme guide (system category 8).
 */
public class MobileGridFragment extends AbstractMobileFragment {

	public static Fragment create(Category category) {
		MobileGridFragment fragment = new MobileGridFragment();
		Bundle args = new Bundle();
		args.putParcelable("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Category category = getArguments().getParcelable("category");
		TextView view = new TextView(getContext());
		view.setText(category.getLabel());
		return view;
	}
}

package com.teltarix.firetv.tv.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.AbstractTVFragment;

import java.util.ArrayList;

/**
 * The TV settings screen (system category 1): its sub-categories in the settings widget.
 */
public class TVSettingsFragment extends AbstractTVFragment {

	public static TVSettingsFragment newInstance(Category category) {
		TVSettingsFragment fragment = new TVSettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Category category = getArguments().getParcelable("category");
		ArrayList<Category> items = new ArrayList<>();
		ContentSet children = category.getCategorySet(true);
		for (int i = 0; children != null && i < children.count(); i++) {
			items.add((Category) children.item(i));
		}
		TVSettingWidget widget = new TVSettingWidget(getContext());
		widget.init(items);
		return widget;
	}
}

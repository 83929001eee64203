/*
 * Builds the settings screen as one settings widget. onCreateView picks the system categories of
 * types 6, 11 and 13 out of the full category set and passes them to the widget, and onResume puts
 * focus back on the view when nothing in it holds focus.
 */
package com.teltarix.firetv.tv.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.mobile.UIUtils;

import java.util.ArrayList;

/**
 * The TV settings screen (system category 1): the account, then the channel's text pages (system
 * categories of types 6, 11 and 13), in the settings widget.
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
		ArrayList<Category> items = new ArrayList<>();
		// The true argument asks for the set that includes system categories; in the tests it has
		// 10 items, against 3 for false.
		ContentSet categories = Channel.getInstance().getCategorySet(true);
		for (int i = 0; i < categories.count(); i++) {
			Category category = (Category) categories.item(i);
			int type = category.getCategoryType();
			// A category must be a system one and have one of the three types. An ordinary
			// category of type 6 is not picked.
			if (category.isSystemCategory() && (type == 6 || type == 11 || type == 13)) {
				items.add(category);
			}
		}
		TVSettingWidget widget = new TVSettingWidget(getContext());
		int pad = UIUtils.dp(48);
		// With pad at 48dp, this gives 96dp on the left and top, 48dp on the right and none at the
		// bottom.
		widget.setPadding(pad * 2, pad * 2, pad, 0);
		widget.init(items);
		return widget;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested only when nothing inside the view holds it, so a child that already
		// has focus keeps it.
		if (getView() != null && !getView().hasFocus()) {
			getView().requestFocus();
		}
	}
}

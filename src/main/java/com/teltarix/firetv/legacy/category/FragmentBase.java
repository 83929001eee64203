package com.teltarix.firetv.legacy.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.AbstractLegacyFragment;

/**
 * Base of the older category screen: loads the category (the "category" argument, else the
 * first top category) and shows it, again on each resume.
 */
public abstract class FragmentBase extends AbstractLegacyFragment {

	protected Category mCurrCategory;

	protected abstract void showCategory();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey("category")) {
			mCurrCategory = getArguments().getParcelable("category");
		} else {
			ContentSet categories = Channel.getInstance().getCategorySet(false);
			mCurrCategory = categories.count() > 0 ? (Category) categories.item(0) : null;
		}
		return mRoot;
	}

	/**
	 * Shows the category, loading it first when its content is missing or stale.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCurrCategory == null) {
			return;
		}
		if (mCurrCategory.getContentSet() != null && !mCurrCategory.needRefresh()) {
			showCategory();
			return;
		}
		showProgress("", null);
		mCurrCategory.load(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (isAdded()) {
					dismissProgress();
					showCategory();
				}
			}
		});
	}
}

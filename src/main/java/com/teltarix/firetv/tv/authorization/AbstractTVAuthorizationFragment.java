package com.teltarix.firetv.tv.authorization;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.AbstractTVFragment;

/**
 * Base of the TV account screens. After a login the content handed over (launchAfterLogin, a
 * clip) starts.
 */
public abstract class AbstractTVAuthorizationFragment extends AbstractTVFragment {

	protected static final String ARG_CATEGORY = "category";
	protected static final String ARG_LAUNCH_AFTER_LOGIN = "launch_after_login";

	/**
	 * The screen for the account system category (1 or 11); null when its login type has none.
	 */
	public static Fragment create(Category systemCategory, OmsObj launchAfterLogin, Context context) {
		if (systemCategory.getCategoryType() != 1 && systemCategory.getCategoryType() != 11) {
			return null;
		}
		Fragment fragment = new TVLoginAuthorizationFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_CATEGORY, systemCategory);
		if (launchAfterLogin instanceof android.os.Parcelable) {
			args.putParcelable(ARG_LAUNCH_AFTER_LOGIN, (android.os.Parcelable) launchAfterLogin);
		}
		fragment.setArguments(args);
		return fragment;
	}
}

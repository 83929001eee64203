package com.teltarix.firetv;

import android.app.Fragment;
import android.view.View;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;

/**
 * Base of the fragments of the older screens (framework fragments, added under the tag "Frgmt").
 * Subclasses set mRoot in onCreateView.
 */
public abstract class AbstractLegacyFragment extends Fragment {

	protected View mRoot;

	public void showProgress(String title, String msg) {
		if (getActivity() instanceof AbstractInfiniteVideoActivity) {
			((AbstractInfiniteVideoActivity) getActivity()).showProgress(title, msg);
		}
	}

	public void dismissProgress() {
		if (getActivity() instanceof AbstractInfiniteVideoActivity) {
			((AbstractInfiniteVideoActivity) getActivity()).dismissProgress();
		}
	}

	/**
	 * Logs the user out and starts the app again.
	 */
	public void signOut() {
		Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				App.restartApp();
			}
		});
	}
}

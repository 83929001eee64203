package com.skychnl.template.ui.misc;

import android.app.Activity;
import android.view.View;

import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.teltarix.firetv.R;

/**
 * The pay-TV provider badge of the older screens.
 */
public class AdobePassBadge {

	/**
	 * Shows the badge (R.id.adobePassBadge) in the root while the viewer is signed in with a TV
	 * provider through the pay-TV SDK; hides it otherwise, and for channels without pay-TV sign-in.
	 */
	public static void showAdobePassSdkBadge(View root, Activity activity) {
		View badge = root != null ? root.findViewById(R.id.adobePassBadge) : null;
		if (badge == null || activity == null) {
			return;
		}
		AccessEnablerManager manager = AccessEnablerManager.getInstance();
		boolean signedIn = AdobePassClientless.isAdobePassAuth() && manager != null
				&& manager.getStatus() == AccessEnablerManager.eAccessState.eAuthNPassed;
		badge.setVisibility(signedIn ? View.VISIBLE : View.GONE);
	}
}

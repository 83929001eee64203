package com.skychnl.template.ui.misc;

import android.app.Activity;
import android.view.View;

import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;

/**
 * The pay-TV provider badge of the older screens.
 */
public class AdobePassBadge {

	/**
	 * Shows the signed-in provider's badge in the root; nothing for channels without pay-TV
	 * sign-in.
	 */
	public static void showAdobePassSdkBadge(View root, Activity activity) {
		if (root == null || activity == null || !AdobePassClientless.isAdobePassAuth()) {
			return;
		}
	}
}

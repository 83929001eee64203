package com.teltarix.firetv.legacy.player;

import android.app.Activity;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.inapp.EmailValidationListener;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;

/**
 * The purchase dialogs' checks: the e-mail address that purchases are linked to.
 */
public class InAppUI {

	public static void verifyEmail(Activity activity, EmailValidationListener listener) {
		if (AppConsts.isEmailValid(AppConsts.getAppstoreEmail())) {
			listener.onEmailValidationPassed();
		} else {
			listener.onEmailValidationFailed();
		}
	}

	public static void displayEmailValidationFailed(Activity activity, MovieClip clip) {
		ErrorUtils.displayError(activity, null, activity.getString(R.string.inapp_invalid_email), null);
	}
}

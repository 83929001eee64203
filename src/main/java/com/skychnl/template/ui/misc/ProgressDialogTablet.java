/*
 * Builds the platform's indeterminate progress dialog with the given title and message.
 */
package com.skychnl.template.ui.misc;

import android.app.Activity;
import android.app.Dialog;

/**
 * Tablet progress: the platform progress dialog with its title and message.
 */
public class ProgressDialogTablet extends ProgressDialog {

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog create(Activity activity, String title, String msg) {
		android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		// A null or empty title leaves the dialog without a title line.
		if (title != null && !title.isEmpty()) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		return dialog;
	}
}

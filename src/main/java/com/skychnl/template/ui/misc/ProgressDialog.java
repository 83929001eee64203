package com.skychnl.template.ui.misc;

import android.app.Activity;
import android.app.Dialog;

/**
 * A progress dialog in the look of the screen family. Subclasses build the dialog; this keeps
 * one shown at a time.
 */
public abstract class ProgressDialog {

	protected Dialog mDialog;

	protected abstract Dialog create(Activity activity, String title, String msg);

	public void show(Activity activity, String title, String msg) {
		if (activity.isFinishing()) {
			return;
		}
		dismiss();
		mDialog = create(activity, title, msg);
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window has already gone with its activity
			}
		}
		mDialog = null;
	}
}

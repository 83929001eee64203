/*
 * Builds a TV progress dialog that ignores the title and message and shows a centered spinner
 * only.
 */
package com.skychnl.template.ui.misc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * TV progress: a spinner in the middle of a dimmed screen, with no text.
 */
public class ProgressDialogTV extends ProgressDialog {

	@Override
	protected Dialog create(Activity activity, String title, String msg) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so Back does not close it; only the base class's
		// dismiss() does.
		dialog.setCancelable(false);
		FrameLayout root = new FrameLayout(activity);
		root.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		dialog.setContentView(root);
		// The transparent window background leaves just the spinner over the dimmed screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}

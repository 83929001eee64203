package com.teltarix.firetv.mobile.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Builds the app's alert dialogs (support AlertDialog on the caller's context) and keeps the
 * last one, so that onDestroy can take it down with its screen.
 */
public class MobileDialog {

	private Context mContext;
	private AlertDialog mDialog;

	public MobileDialog(Context context) {
		mContext = context;
	}

	public AlertDialog.Builder createDialogBuilder() {
		return new AlertDialog.Builder(mContext);
	}

	public AlertDialog createDialog(AlertDialog.Builder builder) {
		mDialog = builder.create();
		return mDialog;
	}

	public void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mContext = null;
	}
}

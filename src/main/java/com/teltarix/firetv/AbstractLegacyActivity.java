package com.teltarix.firetv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.legacy.account.UserAccountActivity;

/**
 * Base of the older leanback and tablet screens: a fragment host (R.id.container) under the
 * channel logo. Keys go through keyEventHandler first.
 */
public abstract class AbstractLegacyActivity extends AbstractInfiniteVideoActivity {

	private boolean mNoDrawer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legacy);
	}

	/**
	 * The older screens have no navigation drawer; screens that never want one say so.
	 */
	public void noDrawer(boolean noDrawer) {
		mNoDrawer = noDrawer;
	}

	/**
	 * Shows the fatal error (whose OK finishes the activity) and returns true when the call failed.
	 */
	public boolean suicideIfError(Activity activity, OmsObj obj, Exception error) {
		if (OmsObj.isApiSuccess(obj)) {
			return false;
		}
		ErrorUtils.fatalError(activity, error != null ? error : new Exception(getString(R.string.general_error)));
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return keyEventHandler(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true when the key was handled; the default lets the window handle it.
	 */
	protected boolean keyEventHandler(KeyEvent event) {
		return false;
	}

	/**
	 * Keys for the content (D-pad, play): the focused views of the fragment take them.
	 */
	protected boolean contentKeyEventHandler(KeyEvent event) {
		return false;
	}

	/**
	 * Opens the account screen; after a login the account screen returns here.
	 */
	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
		Intent intent = new Intent(this, UserAccountActivity.class);
		startActivity(intent);
	}
}

/*
 * Shows the account screen in one of two states taken from the channel's login flag. Signed out,
 * the e-mail and password fields and the sign-in button are shown; signed in, only the sign-out
 * button. Sign-in checks the fields, calls logIn behind a progress dialog and finishes on success.
 * Sign-out calls logOut and restarts the app whatever the result.
 */
package com.teltarix.firetv.legacy.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

/**
 * The account screen of the older screens: signed out, the e-mail sign-in, which returns to the
 * screen that asked for it; signed in, the sign-out, which starts the app again.
 */
public class UserAccountActivity extends AbstractLegacyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		findViewById(R.id.logo).setVisibility(View.GONE);
		getLayoutInflater().inflate(R.layout.legacy_account, (ViewGroup) findViewById(R.id.container));
		findViewById(R.id.accountSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		findViewById(R.id.accountSignOut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();
			}
		});
		// With no channel the user counts as signed out. The status then reads the label of system
		// category 1, or the login text when that category is missing.
		boolean signedIn = Channel.getInstance() != null && Channel.getInstance().hasLoggedIn();
		Category account = Channel.getInstance() != null ? Channel.getInstance().getSystemCategory(1) : null;
		((TextView) findViewById(R.id.accountStatus)).setText(signedIn ? getString(R.string.account_signed_in)
				: account != null ? account.getLabel() : getString(R.string.login_button));
		// The three sign-in views share one visibility, always the opposite of the sign-out
		// button.
		int signedOutViews = signedIn ? View.GONE : View.VISIBLE;
		findViewById(R.id.accountEmail).setVisibility(signedOutViews);
		findViewById(R.id.accountPassword).setVisibility(signedOutViews);
		findViewById(R.id.accountSignIn).setVisibility(signedOutViews);
		findViewById(R.id.accountSignOut).setVisibility(signedIn ? View.VISIBLE : View.GONE);
	}

	private void signIn() {
		// The e-mail is trimmed but the password is not, so spaces in a password are kept.
		String email = ((EditText) findViewById(R.id.accountEmail)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.accountPassword)).getText().toString();
		// Empty input is rejected before any network call.
		if (email.isEmpty() || password.isEmpty()) {
			ErrorUtils.displayError(this, null, getString(R.string.check_signup_input), null);
			return;
		}
		showProgress("", getString(R.string.loading));
		Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				dismissProgress();
				// The reply can arrive after the screen is destroyed. The dialog is dismissed
				// first, then nothing else touches the views.
				if (isActivityDestroyed()) {
					return;
				}
				if (OmsObj.isApiSuccess(obj)) {
					finish();
				} else {
					// A failed reply with no exception shows the general error text.
					ErrorUtils.displayError(UserAccountActivity.this, null,
							fatal != null ? fatal.getMessage() : getString(R.string.general_error), null);
				}
			}
		});
	}

	private void signOut() {
		showProgress("", getString(R.string.loading));
		Channel.getInstance().logOut(this, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				dismissProgress();
				// restartApp clears the initialized flag and starts the splash in a fresh task, so
				// everything loads again.
				App.restartApp();
			}
		});
	}

	/**
	 * Empty, so requests to focus on the account do nothing on this screen.
	 */
	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
	}
}

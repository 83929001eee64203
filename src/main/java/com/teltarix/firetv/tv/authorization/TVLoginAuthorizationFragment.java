/*
 * Builds its layout in code and picks one of three login paths from the AdobePassClientless flags.
 * The Access Enabler token flow starts at once; the clientless activation flow draws into a frame;
 * otherwise e-mail and password fields show with a sign-in button. Every path ends in
 * onLoginResult. On failure it shows an error and clears any password field. On success it either
 * restarts the app or returns to the clip from the arguments and broadcasts its full-screen
 * playback. mActivation exists only on the clientless path, and mEmail and mPassword only on the
 * e-mail path, which is why shared code checks them for null.
 */
package com.teltarix.firetv.tv.authorization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.details.AbstractTvDetailsFragment;

import java.io.IOException;

/**
 * The TV login screen: e-mail and password, or, where the channel signs in through a pay-TV
 * provider, the provider's sign-in page (Access Enabler) or, clientless, the activation code to
 * enter on the provider's site. After the login the clip handed over plays from its details (the
 * offer page closes first); without one the app starts again as signed in.
 */
public class TVLoginAuthorizationFragment extends AbstractTVAuthorizationFragment {

	private AdobePassClientless mActivation;
	private EditText mEmail;
	private EditText mPassword;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Read up front but used only for the title on the e-mail path.
		Category category = getArguments().getParcelable(ARG_CATEGORY);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.BLACK);
		TextView title = new TextView(getContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(28);
		root.addView(title);
		int width = UIUtils.dp(360);
		// The order of the checks decides the path: Adobe Pass with clientless off takes the
		// Access Enabler flow, Adobe Pass with clientless on takes the next branch, and without
		// Adobe Pass the e-mail form shows.
		if (AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()) {
			// The provider's own sign-in (its picker, then its page); its user then opens a session
			// of the back end.
			title.setText(R.string.signin_activate);
			// Starts as soon as the view is built, so each time the view is created the flow
			// starts again.
			App.getsAdobePassSdk().authNTokenFlow(getActivity(), new AccessEnablerManager.OnAccessEventListener() {
				@Override
				public void onAccessEvent(boolean success, int operation, Exception fatal) {
					// A failed provider sign-in goes straight to onLoginResult with a null object,
					// which then reports the exception's message or a general error.
					if (!success) {
						onLoginResult(null, fatal);
						return;
					}
					// The back-end session is requested only after the provider reports success,
					// and its result takes the same route as the other logins.
					Channel.getInstance().postAdobePassAuthNToken(AppConsts.getExternalId(),
							JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id"), new Channel.OnRemoteResultListener() {
						@Override
						public void onResult(OmsObj obj, Exception error) {
							onLoginResult(obj, error);
						}
					});
				}
			});
		} else if (AdobePassClientless.isAdobePassAuth()) {
			title.setText(R.string.signin_activate);
			FrameLayout code = new FrameLayout(getContext());
			root.addView(code);
			// Kept so onDestroyView can tell the clientless flow to stop waiting once the view
			// goes.
			mActivation = new AdobePassClientless();
			mActivation.logInClientlessFlow(false, getActivity(), code, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					onLoginResult(obj, fatal);
				}
			});
		} else {
			title.setText(category.getLabel());
			mEmail = addField(root, R.string.login_email_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, width);
			mPassword = addField(root, R.string.login_password_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, width);
			Button signIn = new Button(getContext());
			signIn.setText(R.string.login_button);
			signIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logIn();
				}
			});
			root.addView(signIn, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}

	private EditText addField(LinearLayout root, int hint, int inputType, int width) {
		EditText field = new EditText(getContext());
		field.setHint(hint);
		field.setInputType(inputType);
		field.setSingleLine(true);
		field.setTextColor(Color.WHITE);
		field.setHintTextColor(Color.GRAY);
		root.addView(field, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return field;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus moves to the e-mail field only on the e-mail path, and only when nothing in the
		// view holds focus, so on return the user keeps the field they were in.
		if (mEmail != null && getView() != null && !getView().hasFocus()) {
			mEmail.requestFocus();
		}
	}

	@Override
	public void onDestroyView() {
		if (mActivation != null) {
			mActivation.setStopWaiting();
		}
		super.onDestroyView();
	}

	private void logIn() {
		final String email = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		// Empty fields never reach the server; input of only spaces is not empty and is sent as
		// typed.
		if (email.isEmpty() || password.isEmpty()) {
			ErrorUtils.displayError(getActivity(), null, getString(R.string.check_signup_input), null);
			return;
		}
		// Hidden again as the first step of the result callback, whatever the outcome.
		showProgress(true);
		Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				showProgress(false);
				// isAdded guards getContext, which is null once the fragment is detached; a
				// detached fragment saves no e-mail, and onLoginResult then returns early.
				if (OmsObj.isApiSuccess(obj) && isAdded()) {
					// The account's e-mail greets the user in the settings and links the purchases.
					AppConsts.setAppstoreEmail(email);
					PrefStore.setAppStoreEmail(email, getContext());
				}
				onLoginResult(obj, fatal);
			}
		});
	}

	private void onLoginResult(OmsObj obj, Exception fatal) {
		// Callbacks can arrive after the fragment is detached; then nothing shows and nothing
		// starts.
		if (!isAdded()) {
			return;
		}
		if (!OmsObj.isApiSuccess(obj)) {
			// The server's own message under "data" comes first. Without it, an IOException shows
			// the network message, any other exception shows its own message, and no message at
			// all shows the general error; for example, a null object with a
			// SocketTimeoutException shows the network error.
			String error = obj != null ? obj.getString("data") : null;
			if (error == null || error.isEmpty()) {
				error = fatal instanceof IOException ? getString(R.string.network_error)
						: fatal != null && fatal.getMessage() != null ? fatal.getMessage() : getString(R.string.general_error);
			}
			ErrorUtils.displayError(getActivity(), null, error, null);
			if (mPassword != null) {
				// Only the password is cleared, so the user retypes just that field.
				mPassword.setText("");
			}
			return;
		}
		MovieClip clip = getArguments().getParcelable(ARG_LAUNCH_AFTER_LOGIN);
		// Without a clip to return to, the whole app restarts so that it comes up signed in.
		if (clip == null) {
			App.restartApp();
			return;
		}
		// The login leaves; the clip plays from its details (the offer page closes instead).
		Activity activity = getActivity();
		// Taken before any pop, while the fragment is still attached.
		FragmentManager manager = getFragmentManager();
		// Outside the TV content screen, for example on the offer page, the hosting activity just
		// closes.
		if (!(activity instanceof TVContentActivity)) {
			activity.finish();
		} else {
			// popBackStackImmediate pops at once, so the check below already sees the fragment
			// underneath the login.
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStackImmediate();
			}
			// Details show only when the screen underneath is not already a details screen, so
			// returning to existing details does not stack a second one.
			if (!(manager.findFragmentById(R.id.tv_primary_content_holder) instanceof AbstractTvDetailsFragment)) {
				((TVContentActivity) activity).showDetails(clip, true);
			}
		}
		// Sent last, after the screen change above, with the activity as context even when it is
		// finishing.
		TvIntent.sendMovieClipSelected(activity, clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
	}
}

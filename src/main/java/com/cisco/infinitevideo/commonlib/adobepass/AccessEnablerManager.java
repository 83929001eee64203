/*
 * Wraps the AccessEnabler library in a process-wide singleton that tracks sign-in state in
 * mAccessState. initInstance creates it, setRequestId signs and registers the requestor, logIn and
 * logOut start authentication or logout, and getAuthZ asks for authorization. Library callbacks
 * reach mHandler as messages whose Bundle carries op_code and status. handleMessage updates the
 * state, shows the provider picker, opens the login screen or loads the logout page, and reports
 * to the single OnAccessEventListener. mCtx is shared by every UI step and is replaced by each
 * setRequestId, logIn or logOut call, so one of them must run before a callback needs a Context.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Utils;
import com.cisco.infinitevideo.api.OmsException;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;
import com.cisco.infinitevideo.internal.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessEnablerManager {

	/**
	 * operation is the op code the event belongs to, for example 2 for a token check, 5 for the
	 * provider dialog, and 10 and 11 for login and logout. fatal holds the exception behind a
	 * failure, or null.
	 */
	public interface OnAccessEventListener {
		void onAccessEvent(boolean success, int operation, Exception fatal);
	}

	/**
	 * Runs eUnknown, then eInited after initInstance, then eSetRequst once the requestor is set.
	 * It is eGetAuthN while signed out and eAuthNPassed once signed in. logIn and logOut check it
	 * before acting.
	 */
	public enum eAccessState {
		eUnknown, eInited, eSetRequst, eGetAuthN, eAuthNPassed
	};

	public static final LogUtils mLog = new LogUtils("1msadp", false);
	private static final int CURRENT_STORAGE_VERSION = 3;

	/**
	 * Null until initInstance succeeds, so getInstance returns null before that.
	 */
	private static AccessEnablerManager sMgr;
	private final static String PRODUCTION_URL = "sp.auth.adobe.com/adobe-services";
	private final static String STAGING_URL = "sp.auth-staging.adobe.com/adobe-services";

	private AccessEnabler mAccessEnabler;
	private Context mCtx;
	private WebView mLogoutWebView;
	private AccessEnablerDelegate mAuthDelegate;
	private boolean mUseProductServer;
	private OnAccessEventListener mListener;

	public static AccessEnablerManager getInstance() {
		return sMgr;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that runs initInstance, so
	 * callbacks and the dialogs they open run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Set after a successful requestor setup (op 0) or authn acquire (op 10), so the next op 1
		// is processed and reported once. An op 1 that arrives without it is dropped without a
		// report.
		boolean reportStatus = false;

		@Override
		public void handleMessage(Message msg) {

			// Cases that return skip the listener call at the end; only cases that break or throw
			// reach it.
			Bundle bundle = msg.getData();

			int opCode = bundle.getInt("op_code");
			int status = bundle.getInt("status");
			boolean success = (status == 1);
			Exception fatal = null;

			try {
				switch (opCode) {
				// A successful setup is not reported yet: checkAuthentication runs and the later
				// op 1 reports the result. A failed setup is reported now.
				case 0:
					mLog.v("handle SET_REQUESTOR_COMPLETE " + status);
					handleSetRequestor(bundle);
					if (success) {
						reportStatus = true;
						mAccessEnabler.checkAuthentication();
						return;
					}
					break;
				// The dialog reports only on cancel or on a failed selection, both as op 5.
				case 5:
					mLog.v("handle DISPLAY_PROVIDER_DIALOG " + status);
					handleDisplayProviderDialog(bundle);
					return;
				case 6:
					mLog.v("handle NAVIGATE_TO_URL " + status);
					handleNavigateToUrl(bundle);
					return;
				case 7:
					mLog.v("handle SEND_TRACKING_DATA " + status);
					return;
				case 1:
					mLog.v("handle SET_AUTHN_STATUS " + status);
					if (reportStatus) {
						handleSetAuthnStatus(bundle);
						reportStatus = false;
						break;
					}
					return;
				// A successful acquire fetches the token and leaves the report to the following op
				// 1. A failure moves back to eGetAuthN and is reported as failed.
				case 10:
					mLog.v("handle AUTHN_ACQUIRED " + status);
					if (success) {
						reportStatus = true;
						mAccessEnabler.getAuthenticationToken();
						return;
					}
					mAccessState = eAccessState.eGetAuthN;
					break;
				case 11:
					mLog.v("handle AUTHN_RELEASED " + status);
					if (success)
						mAccessState = eAccessState.eGetAuthN;
					break;
				// A blank token becomes an exception here. A non-empty one is reported later by
				// MediaTokenValidatorTask as op 2, not by this handler.
				case 2:
					mLog.v("handle Z SET_TOKEN");
					if (!handleSetToken(bundle))
						throw new OmsException("invalid token");
					return;
				case 3:
					String err = bundle.getString("err_description");
					mLog.v("handle Z TOKEN_REQUEST_FAILED " + err);
					throw new OmsException(err);
				default:
					return;
				}
			} catch (Exception ex) {
				Log.e(AccessEnablerManager.class.getName(), "handleMessage error:", ex);
				success = false;
				fatal = ex;
			}

			if (mListener != null)
				mListener.onAccessEvent(success, opCode, fatal);

		}
	};

	private eAccessState mAccessState = eAccessState.eUnknown;

	/**
	 * Only the first successful call builds the instance; a failed one leaves none, so a later call
	 * tries again. Later calls return true and ignore both arguments.
	 * mCtx stays null until setRequestId, logIn or logOut supplies one.
	 */
	public static boolean initInstance(Context ctx, boolean useProdServer) {
		boolean success = true;

		mLog.setEnabled(true);
		mLog.v("initInstance");
		if (sMgr == null) {
			// Assigned before the library call so the handler and delegate attach to this
			// instance; the catch resets it to null so a later call can retry.
			sMgr = new AccessEnablerManager();
			sMgr.mUseProductServer = useProdServer;
			sMgr.mCtx = null;
			try {
				sMgr.mAccessEnabler = AccessEnabler.Factory.getInstance(ctx);

				if (sMgr.mAccessEnabler != null) {
					sMgr.mAuthDelegate = new AccessEnablerDelegate(sMgr.mHandler, mLog);
					sMgr.mAccessEnabler.setDelegate(sMgr.mAuthDelegate);
				}
				// Gets the same flag that picks the production URL in setRequestId, so the staging
				// setup runs with useHttps(false).
				sMgr.mAccessEnabler.useHttps(sMgr.mUseProductServer);

				sMgr.mAccessState = eAccessState.eInited;
			} catch (AccessEnablerException e) {
				Log.e(AccessEnablerManager.class.getName(), "Failed to initialize the AccessEnabler library.", e);
				sMgr = null;
				success = false;
			}
		}

		return success;
	}

	public eAccessState getStatus() {
		return mAccessState;
	}

	// private members use to support auth control interface
	private void handleSetRequestor(final Bundle bundle) {
		// Only status 1 advances to eSetRequst. Any other status leaves eInited, so logIn keeps
		// reporting "invalid state".
		int status = bundle.getInt("status");

		switch (status) {
		case 1:
			mAccessState = eAccessState.eSetRequst;
			break;
		default:
			mLog.v("setRequestor(): status code " + status);
			break;
		}
	}

	/**
	 * Status 0 means signed out and 1 means signed in. Any other status is logged and leaves the
	 * state unchanged.
	 */
	private void handleSetAuthnStatus(Bundle bundle) {
		int status = bundle.getInt("status");
		String errCode = bundle.getString("err_code");

		switch (status) {
		case 0:
			mAccessState = eAccessState.eGetAuthN;
			break;
		case 1:
			mAccessState = eAccessState.eAuthNPassed;
			break;
		default:
			mLog.v("setAuthnStatus(): " + errCode + ", " + status);
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void handleDisplayProviderDialog(Bundle bundle) throws IOException, ClassNotFoundException {
		LayoutInflater li = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView lv = (ListView) li.inflate(R.layout.adobe_pass_provider_list, null);

		final ArrayList<String> serializedData = bundle.getStringArrayList("mvpd_data");
		final ArrayList<String> providerList = new ArrayList<String>();
		for (String item : serializedData) {
			String name = Mvpd.deserialze(item).getDisplayName();
			providerList.add(name);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCtx, android.R.layout.simple_list_item_1, providerList);
		lv.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).setView(lv)
				.setTitle(mCtx.getResources().getString(R.string.adobe_pass))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (mListener != null) {
							mListener.onAccessEvent(false, 5, null);
						}
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
				try {
					Mvpd mvpd = Mvpd.deserialze(serializedData.get(position));
					mAccessEnabler.setSelectedProvider(mvpd.getId());
					// dismiss does not fire the cancel listener, so a successful pick is not
					// reported as a cancel.
					dialog.dismiss();
				} catch (Exception e) {
					Log.e(AccessEnablerManager.class.getName(), "handleDisplayProviderDialog ", e);
					if (mListener != null) {
						mListener.onAccessEvent(false, 5, e);
					}
				}
			}
		});
	}

	private void handleNavigateToUrl(Bundle bundle) {
		// Open the MVPD login screen, or load the logout page in the logout webview
		String targetUrl = bundle.getString("url");
		if (targetUrl.indexOf("/authenticate/saml") > 0) {
			Intent intent = new Intent(mCtx, MvpdLoginActivity.class);
			intent.putExtra("url", bundle.getString("url"));
			((Activity) mCtx).startActivity(intent);
		} else if (targetUrl.indexOf("/logout") > 0) {
			mLogoutWebView.loadUrl(targetUrl);
		}
	}

	/**
	 * Hands the login outcome to the delegate with op 10, the code handleMessage treats as
	 * AUTHN_ACQUIRED.
	 */
	void setLoginResult(boolean result) {
		mAuthDelegate.setAuthenticationResult(result, 10);
	}

	public void setOnAccessEventListener(OnAccessEventListener listener) {
		mListener = listener;
	}

	/**
	 * Acts only in eInited; in any other state the call does nothing. It signs requestorId with a
	 * key store from a raw resource and registers one SP URL chosen by mUseProductServer. The
	 * outcome arrives later as op 0. Failures are only logged, with no listener call, and the
	 * state stays eInited.
	 */
	public void setRequestId(Context ctx, String requestorId) {

		mLog.v("setRequestId");
		try {
			if (mAccessState == eAccessState.eInited) {
				mCtx = ctx;

				final String credentialStorePass = "CREDENTIAL_STORE_PASSWORD";
				final InputStream credentialStore = mCtx.getResources().openRawResource(R.raw.adobepass_1ms);

				// Execute the process to digitally sign the requestor id
				String signedRequestorId = SignatureGenerator.getInstance(credentialStore, credentialStorePass)
						.generateSignature(requestorId);
				mLog.v("Signed requestor ID generated");

				// Setup requestor first
				// requestor id, signed requestor id, shortMediaToken servers
				ArrayList<String> spUrls = new ArrayList<String>();
				if (mUseProductServer) {
					spUrls.add(PRODUCTION_URL);
				} else {
					spUrls.add(STAGING_URL);
				}
				mAccessEnabler.setRequestor(requestorId, signedRequestorId, spUrls);
			}
		} catch (Exception e) {
			Log.e(AccessEnablerManager.class.getName(), "Failed to digitally sign the requestor id.", e);
		}
	}

	/**
	 * When already signed in it reports success with op 11 and skips the library. After requestor
	 * setup, or when signed out, it starts authentication. Otherwise it reports failure with op
	 * 10.
	 */
	public void logIn(final Context ctx) {
		mLog.v("logIn");

		if (mAccessState == eAccessState.eAuthNPassed) {
			if (mListener != null) {
				mListener.onAccessEvent(true, 11, null);
			}
		} else if (mAccessState == eAccessState.eGetAuthN || mAccessState == eAccessState.eSetRequst) {
			mCtx = ctx;
			mAccessEnabler.setSelectedProvider(null);
			mAccessEnabler.getAuthentication();
		} else
			if (mListener != null)
				mListener.onAccessEvent(false, 10,
						new Exception("invalid state"));

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void logOut(final Context ctx) {
		mLog.v("logOut");
		if (mAccessState != eAccessState.eAuthNPassed) {
			if (mListener != null) {
				mListener.onAccessEvent(false, 11, new Exception(
						"invalid state"));
			}
		} else {
			mCtx = ctx;

			// Setup a webview that can store the cookie
			mLogoutWebView = new WebView(mCtx);
			WebSettings browserSettings = mLogoutWebView.getSettings();
			browserSettings.setJavaScriptEnabled(true);
			browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			mLogoutWebView.setWebViewClient(sWebViewClient);

			mAccessEnabler.logout();
		}
	}

	/**
	 * Watches the logout page. Reaching the decoded ADOBEPASS_REDIRECT_URL destroys the WebView
	 * and reports logout success to the delegate with op 11. An SSL or load error reports failure,
	 * but only while mFinished is false, so errors after completion cannot turn success into
	 * failure.
	 */
	private final WebViewClient sWebViewClient = new WebViewClient() {
		boolean mFinished = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
				mLogoutWebView.destroy();
				mFinished = true;
				mAuthDelegate.setAuthenticationResult(true, 11);
			}
			// Returning false lets the WebView keep loading every URL itself.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Rejects the page that has the certificate error instead of proceeding.
			handler.cancel();

			if (!mFinished) {
				mAuthDelegate.setAuthenticationResult(false, 11);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			if (!mFinished) {
				mAuthDelegate.setAuthenticationResult(false, 11);
			}
		}
	};

	// Code for reading the Adobe Access Enabler cookie
	private AuthNCookieReader mAuthNCookieReader = new AuthNCookieReader();

	/**
	 * Returns null unless signed in; otherwise reads with the last stored Context.
	 */
	public List<AuthNCookieReader.TreeNode> readAuthNCookie() {
		if (mAccessState != eAccessState.eAuthNPassed)
			return null;
		return mAuthNCookieReader.readCookie(mCtx);
	}

	/**
	 * Checks no state before calling the library.
	 */
	public void getAuthZ(String source_id) {
		mAccessEnabler.getAuthorization(source_id);
	}

	/**
	 * A null or blank token returns false, which handleMessage turns into an "invalid token"
	 * failure. Otherwise it returns true before validation runs; the real outcome comes from
	 * MediaTokenValidatorTask.
	 */
	private boolean handleSetToken(Bundle bundle) {
		boolean valid = true;

		String resourceId = bundle.getString("resource_id");
		String token = bundle.getString("token");

		if (token == null || token.trim().length() == 0) {
			valid = false;
		} else {
			new MediaTokenValidatorTask().execute(new String[] { resourceId, token });
		}

		return valid;
	}

	/**
	 * Posts the base64 of the token and resource id to the validation URL read from resources. A
	 * non-empty returned string is taken as the error text: null or "" means valid, while
	 * "expired" gives OmsException("expired") and false. onPostExecute reports the result as op 2
	 * on the main thread.
	 */
	private class MediaTokenValidatorTask extends AsyncTask<String, Void, Boolean> {
		private Exception mFatal = null;

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = true;
			try {
				String resource = params[0];
				String token = params[1];

				ContentValues nameValuePairs = new ContentValues();
				// getBytes uses the platform default charset.
				nameValuePairs.put("mediaToken", Utils.base64Encode(token.getBytes()));
				nameValuePairs.put("resource", Utils.base64Encode(resource.getBytes()));

				String error = HttpClientUtils.instance().postJsonUrlRaw(
						AppConsts.getDefault(mCtx.getString(R.string.adobe_validate_token_url), null), nameValuePairs);

				if (error != null && !error.isEmpty()) {
					mLog.v("MediaTokenValidatorTask failed: " + error);
					throw new OmsException(error);
				}
			} catch (Exception ex) {
				Log.e(AccessEnablerManager.class.getName(), "MediaTokenValidatorTask error:", ex);
				mFatal = ex;
				result = false;
			}
			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mListener != null) {
				mListener.onAccessEvent(result, 2, mFatal);
			}
		}
	}

	/**
	 * Version 3 gives the file .adobepassdb_3 and version 0 gives .adobepassdb. Version 3 and
	 * above are overwritten with an empty serialized HashMap, creating the file if absent. Older
	 * versions are deleted. Errors are logged and not rethrown.
	 */
	private void clearStorage(int version) {
		try {
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ ".adobepassdb";
			if (version != 0)
				path += ("_" + version);

			if (version >= 3) {
				try (FileOutputStream fileOut = new FileOutputStream(path);
						ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
					out.writeObject(new HashMap<>());
				}
			} else {
				File storageFile = new File(path);
				if (storageFile.exists()) {
					boolean deleted = storageFile.delete();
					if (!deleted) {
						mLog.v("Error clearing storage");
					}
				}
			}
		} catch (Exception ex) {
			Log.e(AccessEnablerManager.class.getName(), "Error clearing storage: ", ex);
		}
	}

	/**
	 * With CURRENT_STORAGE_VERSION at 3, this deletes the _1 and _2 files and empties _3; the
	 * unsuffixed version 0 file is left alone.
	 */
	public void clearStorageAll() {
		for (int versionNum = 1; versionNum <= CURRENT_STORAGE_VERSION; ++versionNum) {
			clearStorage(versionNum);
		}
	}
}

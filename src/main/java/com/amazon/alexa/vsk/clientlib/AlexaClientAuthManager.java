package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * This class manages all the functionality of Amazon Authentication.
 */
enum AlexaClientAuthManager {
  /**
   * Enum singleton, so every activity shares one login status, request context and access token.
   */
  INSTANCE;

  private static final String TAG = AlexaClientAuthManager.class.getSimpleName();

  // Scopes
  private static final String ALEXA_SCOPE_NAME = "alexa::async_event:write";

  // User possible status values
  private static final int USER_STATUS_OFF = 0;
  private static final int USER_STATUS_OFFLINE = 1;
  private static final int USER_STATUS_SSO = 2;
  private static final int USER_STATUS_SIGNING = 3;
  private static final int USER_STATUS_ACTIVE = 4;

  // Members
  private static long MIN_USER_LOGIN_RETRY_WAIT_TIME = 10 * 1000L; // 10 sec.
  /**
   * Nothing ever sets the status back to OFF, so onCreate registers its listener at most once per
   * process.
   */
  private int curUserStatus = USER_STATUS_OFF;
  /**
   * Starts at 0, and elapsedRealtime counts from boot, so the first retry check passes once the
   * device has been up for 10 s.
   */
  private long lastUserStatusChangedTime;
  private RequestContext requestContext;
  private String accessToken;

  /**
   * Handles onCreate state change for auth login.
   *
   * @param activity Activity instance for login
   */
  void onCreate(Activity activity) {
    if (curUserStatus == USER_STATUS_OFF) {
      Log.i(TAG, "onCreate");

      requestContext = RequestContext.create(activity);
      requestContext.registerListener(new AuthorizeListener() {

        /**
         * Stores the access token once the authorization succeeded.
         *
         * @param authorizeResult Authorize result instance with the access token
         */
        @Override
        public void onSuccess(final AuthorizeResult authorizeResult) {
          accessToken = authorizeResult.getAccessToken();

          Log.i(TAG,
              "AlexaClientAuthManager.LOGIN: access token received");
          setUserStatus(USER_STATUS_ACTIVE);
        }

        /**
         * This method gets all error that comes into the authorization.
         *
         * @param authError The error caused by the authorization
         */
        @Override
        public void onError(AuthError authError) {
          Log.i(TAG, "AuthError during authorization\n" + authError.toString());
          setUserStatus(USER_STATUS_OFFLINE);
        }

        /**
         * Marks the user as offline when the authorization was cancelled.
         */
        @Override
        public void onCancel(AuthCancellation authCancellation) {
          Log.i(TAG, "Authorization cancelled!");
          setUserStatus(USER_STATUS_OFFLINE);
        }
      });
      // Set directly rather than through setUserStatus, so the change time is not updated and the
      // first onStart can try a login at once.
      curUserStatus = USER_STATUS_OFFLINE;
    }
  }

  /**
   * Handles onStart state change for auth login.
   *
   * @param activity Activity instance for SSO login
   */
  void onStart(final Activity activity) {
    if (curUserStatus == USER_STATUS_OFF) {
      onCreate(activity);
    }

    // Only OFFLINE starts a try; SSO, SIGNING and ACTIVE leave a pending or finished attempt
    // alone. After an error at 100 s of uptime, the next try comes at 110 s or later.
    if (curUserStatus == USER_STATUS_OFFLINE && canRetryLogin()) {
      Log.i(TAG, "onStart");

      final Scope alexaScope = ScopeFactory.scopeNamed(ALEXA_SCOPE_NAME);
      final Scope[] scopes = { alexaScope };
      // Moves to SSO before getToken, so another onStart while the request is pending does not
      // start a second one.
      setUserStatus(USER_STATUS_SSO);

      final Listener<AuthorizeResult, AuthError> listener =
          new Listener<AuthorizeResult, AuthError>() {
            @Override
            public void onSuccess(AuthorizeResult result) {
              if (result.getAccessToken() != null) {
                accessToken = result.getAccessToken();
                Log.i(TAG, "AlexaClientAuthManager.SSO: access token received");
                setUserStatus(USER_STATUS_ACTIVE);
              } else {
                Log.i(TAG, "AlexaClientAuthManager.SSO.failed");
                // A success with no token falls back to the interactive authorize flow, whose
                // result arrives in the listener registered in onCreate.
                login();
              }
            }

            @Override
            public void onError(AuthError ae) {
              setUserStatus(USER_STATUS_OFFLINE);
            }
          };
      AuthorizationManager.getToken(activity, scopes, listener);
    }
  }

  /**
   * Handles onResume state change for auth login.
   *
   * @param activity Activity instance for login
   */
  void onResume(Activity activity) {
  }

  boolean isUserActive() {
    return curUserStatus == USER_STATUS_ACTIVE;
  }

  String getAccessToken() {
    return accessToken;
  }

  /**
   * Start login.
   */
  private void login() {
    setUserStatus(USER_STATUS_SIGNING);
    Log.i(TAG, "doLogin");

    final Scope alexaScope = ScopeFactory.scopeNamed(ALEXA_SCOPE_NAME);
    final Scope[] alexaScopes = { alexaScope };
    AuthorizationManager.authorize(
        new AuthorizeRequest.Builder(requestContext).addScopes(alexaScopes)
            .shouldReturnUserData(false).build());
  }

  /**
   * Method to change the user status.
   *
   * @param value User status to set
   */
  private void setUserStatus(int value) {
    curUserStatus = value;
    lastUserStatusChangedTime = SystemClock.elapsedRealtime();

    // Every move into ACTIVE calls onAuthCompleted, which starts a new posting thread and sends
    // discovery and status each time.
    if (isUserActive()) {
      AlexaClientEventHandler.INSTANCE.onAuthCompleted();
    }
  }

  // To avoid continuous re-login, a failed login is only retried after
  // MIN_USER_LOGIN_RETRY_WAIT_TIME since the last status change.
  private boolean canRetryLogin() {
    // Measured from the last status change of any kind, not only from failures.
    return (SystemClock.elapsedRealtime() - lastUserStatusChangedTime
      >= MIN_USER_LOGIN_RETRY_WAIT_TIME);
  }

}

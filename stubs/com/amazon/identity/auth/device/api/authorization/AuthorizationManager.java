/*
 * Stand-in for the Login with Amazon authorization manager (a sign-in service, not served here).
 * authorize always succeeds, as if the user agreed: it grants the request's scopes and hands a new
 * access token to the request context's AuthorizeListener. getToken answers with that token when
 * every asked scope has been granted, and with a null token before. Answers come on the main
 * looper. Grants last as long as the process.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AuthorizationManager {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<Scope> sGranted = new HashSet<>();
    private static String sAccessToken;

    private AuthorizationManager() {
    }

    public static void getToken(Context context, final Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                String token;
                synchronized (sGranted) {
                    token = sGranted.containsAll(Arrays.asList(scopes)) ? sAccessToken : null;
                }
                listener.onSuccess(new AuthorizeResult(token));
            }
        });
    }

    public static void authorize(final AuthorizeRequest request) {
        final String token;
        synchronized (sGranted) {
            sGranted.addAll(request.getScopes());
            sAccessToken = "lwa-" + UUID.randomUUID();
            token = sAccessToken;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                AuthorizeListener listener = request.getRequestContext().getListener();
                if (listener != null) {
                    listener.onSuccess(new AuthorizeResult(token));
                }
            }
        });
    }
}

/*
 * Stand-in for the Login with Amazon request context (a sign-in service, not served here): the
 * activity a sign-in runs for and the listener that gets its result.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {

    private AuthorizeListener mListener;

    private RequestContext() {
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        mListener = listener;
    }

    public AuthorizeListener getListener() {
        return mListener;
    }
}

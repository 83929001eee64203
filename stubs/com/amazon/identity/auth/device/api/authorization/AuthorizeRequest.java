/*
 * Stand-in for the Login with Amazon authorize request (a sign-in service, not served here).
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects scopes into a request, ignoring shouldReturnUserData, which in Login with Amazon adds
 * the user's profile to the result.
 */
public final class AuthorizeRequest {

    private final RequestContext mRequestContext;
    private final List<Scope> mScopes;

    private AuthorizeRequest(RequestContext requestContext, List<Scope> scopes) {
        mRequestContext = requestContext;
        mScopes = scopes;
    }

    RequestContext getRequestContext() {
        return mRequestContext;
    }

    List<Scope> getScopes() {
        return mScopes;
    }

    public static final class Builder {

        private final RequestContext mRequestContext;
        private final List<Scope> mScopes = new ArrayList<>();

        public Builder(RequestContext requestContext) {
            mRequestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder shouldReturnUserData(boolean returnUserData) {
            // The stand-in has no user profile to return.
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(mRequestContext, new ArrayList<>(mScopes));
        }
    }
}

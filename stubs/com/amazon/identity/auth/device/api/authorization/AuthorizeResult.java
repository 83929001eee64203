/*
 * Stand-in for the Login with Amazon authorize result (a sign-in service, not served here).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizeResult {

    private final String mAccessToken;

    AuthorizeResult(String accessToken) {
        mAccessToken = accessToken;
    }

    /** The access token, or null when the asked scopes were not granted. */
    public String getAccessToken() {
        return mAccessToken;
    }
}

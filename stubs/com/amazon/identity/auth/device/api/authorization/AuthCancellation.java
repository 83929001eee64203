/*
 * Stand-in for the Login with Amazon cancellation (a sign-in service, not served here). The
 * stand-in's sign-in is never cancelled.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {

    private AuthCancellation() {
    }
}

/*
 * Stand-in for the Login with Amazon error (a sign-in service, not served here).
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}

/*
 * Stand-in for the Login with Amazon result listener (a sign-in service, not served here).
 */
package com.amazon.identity.auth.device.api;

public interface Listener<S, E> {
    void onSuccess(S result);

    void onError(E error);
}

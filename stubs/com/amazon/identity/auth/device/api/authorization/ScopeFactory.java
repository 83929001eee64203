/*
 * Stand-in for the Login with Amazon scope factory (a sign-in service, not served here).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {

    private ScopeFactory() {
    }

    public static Scope scopeNamed(String name) {
        return new Scope(name);
    }
}

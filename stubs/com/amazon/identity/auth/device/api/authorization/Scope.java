/*
 * Stand-in for a Login with Amazon scope (a sign-in service, not served here): a named right.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {

    private final String mName;

    Scope(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).mName.equals(mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}

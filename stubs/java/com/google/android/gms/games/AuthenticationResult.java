// Stand-in for Play Games v2's sign-in result.
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean m_authenticated;

    AuthenticationResult(boolean authenticated) { m_authenticated = authenticated; }

    public boolean isAuthenticated() { return m_authenticated; }
}

/* Stand-in for Google sign-in's GoogleSignInAccount (a signed-in Google account): named by the
 * sign-in screen's result; its id is made from its name, so one name is always one account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String _displayName;

    GoogleSignInAccount(String displayName) {
        _displayName = displayName;
    }

    public String getId() {
        return "player_" + _displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }
}

/* Stand-in for Google sign-in's GoogleSignInAccount (a signed-in Google account): named by the
 * sign-in screen's result, which may also carry its two photos (hi-res and icon image); its id is
 * made from its name, so one name is always one account. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String _displayName;
    private final Uri _hiResImageUri;
    private final Uri _iconImageUri;

    GoogleSignInAccount(String displayName, Uri hiResImageUri, Uri iconImageUri) {
        _displayName = displayName;
        _hiResImageUri = hiResImageUri;
        _iconImageUri = iconImageUri;
    }

    public String getId() {
        return "player_" + _displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public Uri getHiResImageUri() {
        return _hiResImageUri;
    }

    public Uri getIconImageUri() {
        return _iconImageUri;
    }
}

/* Stand-in for Play Games' Player: a player of the stand-in game server, known by the id, name
 * and photos (hi-res and icon image, either may be null) of the Google account it signed in with. */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String _playerId;
    private final String _displayName;
    private final Uri _hiResImageUri;
    private final Uri _iconImageUri;

    public Player(String playerId, String displayName, Uri hiResImageUri, Uri iconImageUri) {
        _playerId = playerId;
        _displayName = displayName;
        _hiResImageUri = hiResImageUri;
        _iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return _playerId;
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

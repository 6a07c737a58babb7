/* Stand-in for Play Games' Player: a player of the stand-in game server, known by the id and
 * name of the Google account it signed in with. */
package com.google.android.gms.games;

public class Player {

    private final String _playerId;
    private final String _displayName;

    public Player(String playerId, String displayName) {
        _playerId = playerId;
        _displayName = displayName;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public String getDisplayName() {
        return _displayName;
    }
}

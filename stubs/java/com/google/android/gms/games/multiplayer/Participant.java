/* Stand-in for Play Games' Participant: a player's place in one real-time room, with an id of
 * that room's own, as it was when the room was reported. */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {

    private final String _participantId;
    private final Player _player;
    private final boolean _connectedToRoom;

    public Participant(String participantId, Player player, boolean connectedToRoom) {
        _participantId = participantId;
        _player = player;
        _connectedToRoom = connectedToRoom;
    }

    public String getParticipantId() {
        return _participantId;
    }

    public Player getPlayer() {
        return _player;
    }

    public String getDisplayName() {
        return _player.getDisplayName();
    }

    public Uri getHiResImageUri() {
        return _player.getHiResImageUri();
    }

    public Uri getIconImageUri() {
        return _player.getIconImageUri();
    }

    public boolean isConnectedToRoom() {
        return _connectedToRoom;
    }
}

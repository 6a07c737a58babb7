/* Stand-in for Play Games' Room: a real-time room as it was when reported: its id and its
 * participants (joined or invited). */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {

    private final String _roomId;
    private final List<Participant> _participants;

    public Room(String roomId, List<Participant> participants) {
        _roomId = roomId;
        _participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return _roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(_participants);
    }

    /** The id in this room of the player with playerId, or null if it is not in the room. */
    public String getParticipantId(String playerId) {
        for (Participant p : _participants) {
            if (p.getPlayer().getPlayerId().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }
}

/* Stand-in for Play Games' RoomStatusUpdateCallback: told what happens in its player's room. The
 * stand-in server reports: onPeerInvitedToRoom to the inviter, onPeerJoined and onPeerLeft to
 * the others in the room, and onConnectedToRoom once every participant has joined. */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class RoomStatusUpdateCallback {

    public abstract void onConnectedToRoom(Room room);

    public abstract void onDisconnectedFromRoom(Room room);

    public abstract void onP2PConnected(String participantId);

    public abstract void onP2PDisconnected(String participantId);

    public abstract void onPeerDeclined(Room room, List<String> participantIds);

    public abstract void onPeerInvitedToRoom(Room room, List<String> participantIds);

    public abstract void onPeerJoined(Room room, List<String> participantIds);

    public abstract void onPeerLeft(Room room, List<String> participantIds);

    public abstract void onPeersConnected(Room room, List<String> participantIds);

    public abstract void onPeersDisconnected(Room room, List<String> participantIds);

    public abstract void onRoomAutoMatching(Room room);

    public abstract void onRoomConnecting(Room room);
}

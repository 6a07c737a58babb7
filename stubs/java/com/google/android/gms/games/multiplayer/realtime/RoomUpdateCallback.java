/* Stand-in for Play Games' RoomUpdateCallback: told, for its own player, that a room was created
 * or joined, that all its participants are connected, and that the player has left it (status 0
 * is success). */
package com.google.android.gms.games.multiplayer.realtime;

public abstract class RoomUpdateCallback {

    public abstract void onRoomCreated(int statusCode, Room room);

    public abstract void onJoinedRoom(int statusCode, Room room);

    public abstract void onRoomConnected(int statusCode, Room room);

    public abstract void onLeftRoom(int statusCode, String roomId);
}

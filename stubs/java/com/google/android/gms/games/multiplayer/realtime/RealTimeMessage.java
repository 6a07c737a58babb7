/* Stand-in for Play Games' RealTimeMessage: the bytes one participant of a room sent another. */
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {

    private final byte[] _messageData;

    public RealTimeMessage(byte[] messageData) {
        _messageData = messageData;
    }

    public byte[] getMessageData() {
        return _messageData;
    }
}

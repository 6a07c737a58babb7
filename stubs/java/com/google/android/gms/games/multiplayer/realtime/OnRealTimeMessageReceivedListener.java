/* Stand-in for Play Games' OnRealTimeMessageReceivedListener: given each message another
 * participant of its room sends to its participant. */
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}

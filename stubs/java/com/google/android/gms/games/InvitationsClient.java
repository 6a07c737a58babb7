/* Stand-in for Play Games' InvitationsClient (a game's server, in memory for the process): an
 * invitation to a player reaches the InvitationCallbacks registered for that player at the time;
 * it stays pending until accepted or withdrawn (getPendingInvitations, for tests, lists them).
 * The invitation inbox is a plain intent; its result is the test's to give. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationsClient {

    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    /** player id -> the invitation callbacks registered for that player. */
    private static final Map<String, List<InvitationCallback>> _callbacks = new HashMap<>();
    /** player id -> invitations to that player, not yet accepted or withdrawn, oldest first. */
    private static final Map<String, List<Invitation>> _pending = new HashMap<>();

    private final Player _player;

    InvitationsClient(Player player) {
        _player = player;
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        List<InvitationCallback> callbacks = _callbacks.get(_player.getPlayerId());
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            _callbacks.put(_player.getPlayerId(), callbacks);
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        return Task.forResult(null);
    }

    /** True if the callback was registered for this client's player. */
    public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
        List<InvitationCallback> callbacks = _callbacks.get(_player.getPlayerId());
        return Task.forResult(callbacks != null && callbacks.remove(callback));
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_INVITATIONS));
    }

    /** For tests: the invitations to the player that are not yet accepted or withdrawn, oldest first. */
    public static ArrayList<Invitation> getPendingInvitations(String playerId) {
        List<Invitation> pending = _pending.get(playerId);
        return pending == null ? new ArrayList<Invitation>() : new ArrayList<>(pending);
    }

    /** Keeps the invitation pending for the player and tells the player's callbacks. */
    static void send(String playerId, Invitation invitation) {
        List<Invitation> pending = _pending.get(playerId);
        if (pending == null) {
            pending = new ArrayList<>();
            _pending.put(playerId, pending);
        }
        pending.add(invitation);
        for (InvitationCallback callback : callbacksOf(playerId)) {
            callback.onInvitationReceived(invitation);
        }
    }

    /** Ends the invitation (accepted or withdrawn); a withdrawn one is reported to the invitee's callbacks. */
    static void remove(String invitationId, boolean withdrawn) {
        for (Map.Entry<String, List<Invitation>> entry : _pending.entrySet()) {
            for (Invitation invitation : entry.getValue()) {
                if (invitation.getInvitationId().equals(invitationId)) {
                    entry.getValue().remove(invitation);
                    if (withdrawn) {
                        for (InvitationCallback callback : callbacksOf(entry.getKey())) {
                            callback.onInvitationRemoved(invitationId);
                        }
                    }
                    return;
                }
            }
        }
    }

    static void reset() {
        _callbacks.clear();
        _pending.clear();
    }

    private static List<InvitationCallback> callbacksOf(String playerId) {
        List<InvitationCallback> callbacks = _callbacks.get(playerId);
        return callbacks == null ? new ArrayList<InvitationCallback>() : new ArrayList<>(callbacks);
    }
}

/* Stand-in for Play Games' RoomConfig: what a player asks of a real-time room (its callbacks, the
 * players to invite, the auto-match criteria, or the invitation to accept). */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class RoomConfig {

    private final RoomUpdateCallback _roomUpdateCallback;
    private final RoomStatusUpdateCallback _roomStatusUpdateCallback;
    private final OnRealTimeMessageReceivedListener _messageReceivedListener;
    private final Bundle _autoMatchCriteria;
    private final List<String> _invitedPlayerIds;
    private final String _invitationId;

    private RoomConfig(Builder builder) {
        _roomUpdateCallback = builder._roomUpdateCallback;
        _roomStatusUpdateCallback = builder._roomStatusUpdateCallback;
        _messageReceivedListener = builder._messageReceivedListener;
        _autoMatchCriteria = builder._autoMatchCriteria;
        _invitedPlayerIds = new ArrayList<>(builder._invitedPlayerIds);
        _invitationId = builder._invitationId;
    }

    public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
        return new Builder(roomUpdateCallback);
    }

    /** Criteria for auto-matching minAutoMatchPlayers to maxAutoMatchPlayers other players
     * (the stand-in server has no exclusive roles, so the bit mask is not used). */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        return criteria;
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return _roomUpdateCallback;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return _roomStatusUpdateCallback;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return _messageReceivedListener;
    }

    public Bundle getAutoMatchCriteria() {
        return _autoMatchCriteria;
    }

    /**
     * Returns a copied List, unlike Play Games, whose getInvitedPlayerIds() returns a String
     * array.
     */
    public List<String> getInvitedPlayerIds() {
        return new ArrayList<>(_invitedPlayerIds);
    }

    public String getInvitationId() {
        return _invitationId;
    }

    public static final class Builder {

        private final RoomUpdateCallback _roomUpdateCallback;
        private RoomStatusUpdateCallback _roomStatusUpdateCallback;
        private OnRealTimeMessageReceivedListener _messageReceivedListener;
        private Bundle _autoMatchCriteria;
        private final List<String> _invitedPlayerIds = new ArrayList<>();
        private String _invitationId;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            _roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            _roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            _messageReceivedListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            _autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        /** Adds the players (by player id) to invite; a null list adds none. */
        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            if (playerIds != null) {
                _invitedPlayerIds.addAll(playerIds);
            }
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            _invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}

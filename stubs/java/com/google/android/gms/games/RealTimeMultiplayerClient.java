/* Stand-in for Play Games' RealTimeMultiplayerClient (a game's server, in memory for the process),
 * acting for the player of its account. create() with auto-match criteria only joins the oldest
 * room of another player that still auto-matches, else opens a new room for up to the criteria's
 * maximum of others; create() with invitees opens a room and sends each invitee an invitation,
 * which the invitee accepts by join() with its id. A room connects when all its places are taken:
 * every participant gets onConnectedToRoom, then onRoomConnected. Reliable messages reach the
 * recipient's message listener at once and report status 0 (7001 when it is not connected in the
 * room). leave() tells the others (onPeerLeft) at once, and the leaver (onLeftRoom) from the main
 * looper after it returns; when nobody is left the room closes and its pending invitations are
 * withdrawn. All other callbacks come synchronously. */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {

    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.WAITING_ROOM";
    static final int STATUS_OK = 0;
    static final int STATUS_ROOM_ERROR = 6000;
    static final int STATUS_MESSAGE_SEND_FAILED = 7001;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /** A place in a room: a player who created or joined it, or an invited one not yet joined. */
    private static class Seat {
        final Player player;
        final String participantId;
        String invitationId;    // while invited
        RoomConfig config;      // once joined: the player's callbacks

        Seat(Player player, String participantId) {
            this.player = player;
            this.participantId = participantId;
        }
    }

    private static class ServerRoom {
        final String id;
        final List<Seat> seats = new ArrayList<>();
        int openAutoMatchPlaces;
        boolean connected;
        int nextParticipant = 1;

        ServerRoom(String id) {
            this.id = id;
        }

        Seat addSeat(Player player) {
            Seat seat = new Seat(player, "p_" + nextParticipant++);
            seats.add(seat);
            return seat;
        }

        Seat seatOfPlayer(String playerId) {
            for (Seat seat : seats) {
                if (seat.player.getPlayerId().equals(playerId)) {
                    return seat;
                }
            }
            return null;
        }

        Seat seatOfParticipant(String participantId) {
            for (Seat seat : seats) {
                if (seat.participantId.equals(participantId)) {
                    return seat;
                }
            }
            return null;
        }

        List<Seat> joinedSeats() {
            List<Seat> joined = new ArrayList<>();
            for (Seat seat : seats) {
                if (seat.config != null) {
                    joined.add(seat);
                }
            }
            return joined;
        }

        Room snapshot() {
            List<Participant> participants = new ArrayList<>();
            for (Seat seat : seats) {
                participants.add(new Participant(seat.participantId, seat.player, connected && seat.config != null));
            }
            return new Room(id, participants);
        }
    }

    /** room id -> open room, oldest first. */
    private static final Map<String, ServerRoom> _rooms = new LinkedHashMap<>();
    private static int _nextRoom = 1;
    private static int _nextInvitation = 1;
    private static int _nextToken = 1;

    private final Player _player;

    RealTimeMultiplayerClient(Player player) {
        _player = player;
    }

    public Task<Void> create(RoomConfig config) {
        Bundle criteria = config.getAutoMatchCriteria();
        // Only the maximum is read from the criteria; the minimum is ignored here, while Play
        // Games auto-matches any number of players between the minimum and the maximum.
        int autoMatchPlaces = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
        List<String> invitees = config.getInvitedPlayerIds();
        List<Player> invited = new ArrayList<>();
        for (String playerId : invitees) {
            Player player = Games.knownPlayer(playerId);
            if (player == null || playerId.equals(_player.getPlayerId())) {
                return fail(config, "cannot invite player " + playerId);
            }
            invited.add(player);
        }
        if (autoMatchPlaces + invited.size() < 1) {
            return fail(config, "nobody to play with");
        }
        if (invited.isEmpty()) {
            for (ServerRoom room : _rooms.values()) {
                if (room.openAutoMatchPlaces > 0 && room.seatOfPlayer(_player.getPlayerId()) == null) {
                    room.openAutoMatchPlaces--;
                    Seat seat = room.addSeat(_player);
                    seat.config = config;
                    config.getRoomUpdateCallback().onRoomCreated(STATUS_OK, room.snapshot());
                    joined(room, seat);
                    return Task.forResult(null);
                }
            }
        }
        ServerRoom room = new ServerRoom("room_" + _nextRoom++);
        room.openAutoMatchPlaces = autoMatchPlaces;
        _rooms.put(room.id, room);
        Seat creator = room.addSeat(_player);
        creator.config = config;
        List<Seat> invitedSeats = new ArrayList<>();
        for (Player player : invited) {
            Seat seat = room.addSeat(player);
            seat.invitationId = "inv_" + _nextInvitation++;
            invitedSeats.add(seat);
        }
        // onRoomCreated runs before create() returns, whereas Play Games calls it asynchronously
        // once its server has created the room.
        config.getRoomUpdateCallback().onRoomCreated(STATUS_OK, room.snapshot());
        if (!invitedSeats.isEmpty()) {
            List<String> invitedIds = new ArrayList<>();
            for (Seat seat : invitedSeats) {
                invitedIds.add(seat.participantId);
            }
            RoomStatusUpdateCallback status = config.getRoomStatusUpdateCallback();
            if (status != null) {
                status.onPeerInvitedToRoom(room.snapshot(), invitedIds);
            }
            Participant inviter = new Participant(creator.participantId, _player, false);
            for (Seat seat : invitedSeats) {
                InvitationsClient.send(seat.player.getPlayerId(), new Invitation(seat.invitationId, inviter));
            }
        }
        return Task.forResult(null);
    }

    /** Accepts the invitation named by the config; only the invited player can. */
    public Task<Void> join(RoomConfig config) {
        String invitationId = config.getInvitationId();
        for (ServerRoom room : _rooms.values()) {
            Seat seat = room.seatOfPlayer(_player.getPlayerId());
            if (invitationId != null && seat != null && invitationId.equals(seat.invitationId)) {
                seat.invitationId = null;
                seat.config = config;
                InvitationsClient.remove(invitationId, false);
                config.getRoomUpdateCallback().onJoinedRoom(STATUS_OK, room.snapshot());
                joined(room, seat);
                return Task.forResult(null);
            }
        }
        config.getRoomUpdateCallback().onJoinedRoom(STATUS_ROOM_ERROR, null);
        return Task.forException(new ApiException(STATUS_ROOM_ERROR, "no invitation " + invitationId));
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        ServerRoom room = _rooms.get(roomId);
        Seat seat = room == null ? null : room.seatOfPlayer(_player.getPlayerId());
        if (seat == null || seat.config == null) {
            postLeftRoom(config, STATUS_ROOM_ERROR, roomId);
            return Task.forException(new ApiException(STATUS_ROOM_ERROR, "not in room " + roomId));
        }
        room.seats.remove(seat);
        List<Seat> others = room.joinedSeats();
        if (others.isEmpty()) {
            _rooms.remove(roomId);
            for (Seat invited : room.seats) {
                InvitationsClient.remove(invited.invitationId, true);
            }
        } else {
            Room snapshot = room.snapshot();
            for (Seat other : others) {
                RoomStatusUpdateCallback status = other.config.getRoomStatusUpdateCallback();
                if (status != null) {
                    status.onPeerLeft(snapshot, Collections.singletonList(seat.participantId));
                }
            }
        }
        postLeftRoom(config, STATUS_OK, roomId);
        return Task.forResult(null);
    }

    /** As the real service, onLeftRoom comes after leave() has returned: it is posted to the main looper. */
    private static void postLeftRoom(final RoomConfig config, final int statusCode, final String roomId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.getRoomUpdateCallback().onLeftRoom(statusCode, roomId);
            }
        });
    }

    /** Delivers the data to the recipient at once; the callback gets status 0, or 7001 if it cannot. */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        int token = _nextToken++;
        ServerRoom room = _rooms.get(roomId);
        Seat sender = room == null ? null : room.seatOfPlayer(_player.getPlayerId());
        Seat recipient = room == null ? null : room.seatOfParticipant(recipientParticipantId);
        int statusCode = STATUS_MESSAGE_SEND_FAILED;
        if (room != null && room.connected && sender != null && recipient != null && recipient != sender) {
            OnRealTimeMessageReceivedListener listener = recipient.config.getOnMessageReceivedListener();
            if (listener != null) {
                listener.onRealTimeMessageReceived(new RealTimeMessage(messageData.clone()));
                statusCode = STATUS_OK;
            }
        }
        if (callback != null) {
            // The sent callback runs before the method returns, whereas Play Games reports the
            // send status later, once delivery has been acknowledged.
            callback.onRealTimeMessageSent(statusCode, token, recipientParticipantId);
        }
        if (statusCode != STATUS_OK) {
            return Task.forException(new ApiException(statusCode, "cannot send to " + recipientParticipantId));
        }
        return Task.forResult(token);
    }

    /**
     * minPlayers and maxPlayers are ignored, and the result is a bare Intent with this action,
     * unlike Play Games, whose intent opens its opponent selection screen bounded by those counts.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Task.forResult(new Intent(ACTION_SELECT_OPPONENTS));
    }

    /**
     * The room and minParticipantsToStart are ignored, unlike Play Games, whose waiting room
     * screen shows the room's participants and offers to start once that many are connected.
     */
    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Task.forResult(new Intent(ACTION_WAITING_ROOM));
    }

    static void reset() {
        _rooms.clear();
        _nextRoom = 1;
        _nextInvitation = 1;
        _nextToken = 1;
    }

    private static Task<Void> fail(RoomConfig config, String message) {
        config.getRoomUpdateCallback().onRoomCreated(STATUS_ROOM_ERROR, null);
        return Task.forException(new ApiException(STATUS_ROOM_ERROR, message));
    }

    /** Tells the others in the room that the seat's player joined; connects the room once it is full. */
    private static void joined(ServerRoom room, Seat seat) {
        Room snapshot = room.snapshot();
        for (Seat other : room.joinedSeats()) {
            RoomStatusUpdateCallback status = other.config.getRoomStatusUpdateCallback();
            if (other != seat && status != null) {
                status.onPeerJoined(snapshot, Collections.singletonList(seat.participantId));
            }
        }
        if (room.openAutoMatchPlaces == 0 && room.joinedSeats().size() == room.seats.size() && !room.connected) {
            room.connected = true;
            snapshot = room.snapshot();
            List<Seat> seats = new ArrayList<>(room.seats);
            for (Seat s : seats) {
                RoomStatusUpdateCallback status = s.config.getRoomStatusUpdateCallback();
                if (status != null) {
                    status.onConnectedToRoom(snapshot);
                }
            }
            for (Seat s : seats) {
                s.config.getRoomUpdateCallback().onRoomConnected(STATUS_OK, snapshot);
            }
        }
    }
}

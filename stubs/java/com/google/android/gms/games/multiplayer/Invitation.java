/* Stand-in for Play Games' Invitation: an invitation to a real-time room, known by its id and
 * sent by its inviter. Parcelable, so it can travel in the invitation screen's result. */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;

public class Invitation implements Parcelable {

    private final String _invitationId;
    private final Participant _inviter;

    public Invitation(String invitationId, Participant inviter) {
        _invitationId = invitationId;
        _inviter = inviter;
    }

    public String getInvitationId() {
        return _invitationId;
    }

    public Participant getInviter() {
        return _inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_invitationId);
        out.writeString(_inviter.getParticipantId());
        out.writeString(_inviter.getPlayer().getPlayerId());
        out.writeString(_inviter.getDisplayName());
        out.writeInt(_inviter.isConnectedToRoom() ? 1 : 0);
    }

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            String invitationId = in.readString();
            String participantId = in.readString();
            // Only the ids, the name and the connected flag cross the parcel, so an inviter read
            // back here has no photo URIs, unlike a Play Games invitation.
            Player player = new Player(in.readString(), in.readString(), null, null);
            return new Invitation(invitationId, new Participant(participantId, player, in.readInt() != 0));
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}

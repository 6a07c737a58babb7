/* Stand-in for Play Games' InvitationCallback: told of invitations sent to its player while it is
 * registered, and of invitations withdrawn (the inviter's room closed before they were accepted). */
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {

    public abstract void onInvitationReceived(Invitation invitation);

    public abstract void onInvitationRemoved(String invitationId);
}

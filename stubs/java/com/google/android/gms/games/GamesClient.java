/* Stand-in for Play Games' GamesClient: the activation hint carries the invitation whose
 * notification started the game (a test sets it with startFromInvitation), once; else it is null.
 * Pop-ups are never shown; their gravity is only kept (getPopupGravity, for tests). */
package com.google.android.gms.games;

import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.tasks.Task;

public class GamesClient {

    private static int _popupGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    private static Invitation _activationInvitation;

    GamesClient() {
    }

    public Task<Bundle> getActivationHint() {
        Bundle hint = null;
        if (_activationInvitation != null) {
            hint = new Bundle();
            hint.putParcelable(Multiplayer.EXTRA_INVITATION, _activationInvitation);
            _activationInvitation = null;
        }
        return Task.forResult(hint);
    }

    /** For tests: the game was started from the notification of this invitation. */
    public static void startFromInvitation(Invitation invitation) {
        _activationInvitation = invitation;
    }

    public Task<Void> setGravityForPopups(int gravity) {
        _popupGravity = gravity;
        return Task.forResult(null);
    }

    /** For tests: the pop-ups' gravity as set last (top centre until set). */
    public static int getPopupGravity() {
        return _popupGravity;
    }

    static void reset() {
        _popupGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _activationInvitation = null;
    }
}

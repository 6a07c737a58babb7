/* Stand-in for Play Games' GamesClient: the activation hint is the invitation that started the
 * game from a notification; nothing starts the game that way here, so it is null. Pop-ups are
 * never shown, so their gravity changes nothing. */
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    GamesClient() {
    }

    public Task<Bundle> getActivationHint() {
        return Task.forResult(null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return Task.forResult(null);
    }
}

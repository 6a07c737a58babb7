/* Stand-in for Play Games' GamesClient: the activation hint is the invitation that started the
 * game from a notification; nothing starts the game that way here, so it is null. Pop-ups are
 * never shown; their gravity is only kept (getPopupGravity, for tests). */
package com.google.android.gms.games;

import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    private static int _popupGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    GamesClient() {
    }

    public Task<Bundle> getActivationHint() {
        return Task.forResult(null);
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
    }
}

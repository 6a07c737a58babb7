/* Stand-in for Play Games' PlayersClient: the current player is the one of the account the client
 * was made for (its id and name). */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final Player _player;

    PlayersClient(Player player) {
        _player = player;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(_player);
    }
}

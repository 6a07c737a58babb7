/* Stand-in for Play Games' Leaderboard: a leaderboard of the stand-in game server, known by its id. */
package com.google.android.gms.games.leaderboard;

public class Leaderboard {

    private final String _leaderboardId;

    public Leaderboard(String leaderboardId) {
        _leaderboardId = leaderboardId;
    }

    public String getLeaderboardId() {
        return _leaderboardId;
    }
}

/* Stand-in for Play Games' LeaderboardScore: a player's best score on a leaderboard and its rank
 * (1 is the best; equal scores share a rank). */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

    private final Player _scoreHolder;
    private final long _rawScore;
    private final long _rank;

    public LeaderboardScore(Player scoreHolder, long rawScore, long rank) {
        _scoreHolder = scoreHolder;
        _rawScore = rawScore;
        _rank = rank;
    }

    public Player getScoreHolder() {
        return _scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return _scoreHolder.getDisplayName();
    }

    public long getRawScore() {
        return _rawScore;
    }

    public long getRank() {
        return _rank;
    }
}
